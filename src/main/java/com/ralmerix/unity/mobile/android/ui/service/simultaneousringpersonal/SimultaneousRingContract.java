package com.ralmerix.unity.mobile.android.ui.service.simultaneousringpersonal;

import com.ralmerix.unity.mobile.android.data.model.simultaneousringpersonal.SrpModel;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

/**
 * Contract between the Simultaneous Ring Personal screen and its presenter.
 */
public class SimultaneousRingContract {
	/**
	 * Basic interaction between Presenter and View
	 */
	public interface View extends BaseView {


		void addPhoneNumberInteraction();

		void notifyAdapter();

		/**
		 * The presenter asks the view for the current switch state.
		 */
		boolean getSrpEnabled();

		void setResult();
	}

	/**
	 * Basic interaction between Presenter and View
	 */
	public interface Presenter extends BasePresenter {
		/**
		 * Method to pass Simultaneous Ring Personal settings entered by the User for further processing
		 * @param active
		 * @param ringOnCall
		 */
		void setSRPRequest(boolean active, boolean ringOnCall);

		/**
		 * Method to validate input related to Simultaneous Ring Personal service
		 * @param active
		 * @param ringOnCall
		 */
		void validateSRPInputs(boolean active, boolean ringOnCall);

		/**
		 * Called once with the model read at screen start, before the adapter is created.
		 */
		void setPhoneNumbers(SrpModel srpModel);

		void addToPhoneList(String phoneNumber);

		/**
		 * Called by the adapter for each row it binds.
		 */
		void onBindViewHolder(SimultaneousRingViewHolder holder, int position);

		int getItemCount();
	}
}
