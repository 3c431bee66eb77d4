/*
 * Wraps FragmentManager transactions that add, replace or pop fragments in the container view
 * given by frameId. The add and replace methods check both arguments with Gson's null
 * precondition, build one transaction and commit it, logging any exception through AppLogger
 * instead of throwing. The stacked replace and getCurrentFragment share one convention: a back
 * stack entry's name is also its fragment's tag, so the top entry's name finds the fragment on
 * screen.
 */
package com.ralmerix.unity.mobile.android.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.internal.$Gson$Preconditions;

public class ActivityUtils {

	private static String TAG = ActivityUtils.class.getSimpleName();
	public static void addFragmentToActivity(FragmentManager fragmentManager,
											 Fragment fragment, int frameId) {
		try {
			// A null argument throws here, before any transaction begins, and ends in the catch
			// below, so the call does nothing except log.
			$Gson$Preconditions.checkNotNull(fragmentManager);
			$Gson$Preconditions.checkNotNull(fragment);
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(frameId, fragment);
			// commit schedules the transaction rather than running it at once; committing after
			// the activity's state is saved throws, and the catch turns that into a log line.
			transaction.commit();
		}catch (Exception e){
			AppLogger.d(TAG, "Exception in addFragmentToActivity:"+e);
		}

	}

	public static void replaceFragmentToActivity(FragmentManager fragmentManager,
										 Fragment fragment, int frameId) {
		try {
			$Gson$Preconditions.checkNotNull(fragmentManager);
			$Gson$Preconditions.checkNotNull(fragment);
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(frameId,  fragment);
			transaction.commit();
		}catch (Exception e){
			AppLogger.d(TAG, "Exception in replaceFragmentToActivity:"+e);
		}

	}

	public static void replaceFragmentToActivity(FragmentManager fragmentManager,
												 Fragment fragment, int frameId, String tag) {
		try {
			$Gson$Preconditions.checkNotNull(fragmentManager);
			$Gson$Preconditions.checkNotNull(fragment);
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// The tag lets a later findFragmentByTag locate this fragment.
			transaction.replace(frameId, fragment, tag);
			transaction.commit();
		}catch (Exception e){
			AppLogger.d(TAG, "Exception in replaceFragmentToActivity:"+e);
		}

	}

	public static void replaceFragmentToActivityWithStack(FragmentManager fragmentManager, Fragment fragment, int frameId, String backStateName) {
		try {
			$Gson$Preconditions.checkNotNull(fragmentManager);
			$Gson$Preconditions.checkNotNull(fragment);
			// With flags 0, entries above the named entry are popped and the named one stays,
			// bringing its fragment back. If the entry is already on top nothing pops, but the tag
			// lookup below still finds its fragment, so no second copy is added.
			boolean fragmentPopped = fragmentManager.popBackStackImmediate(backStateName, 0);
			if (!fragmentPopped && fragmentManager.findFragmentByTag(backStateName) == null) {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				// The same name serves as both tag and back stack name, which getCurrentFragment
				// depends on.
				transaction.replace(frameId, fragment, backStateName);
				transaction.addToBackStack(backStateName);
				transaction.commit();
			}
		}catch (Exception e){
			AppLogger.d(TAG, "Exception in replaceFragmentToActivityWithStack:"+e);
		}
	}

	public static Fragment getCurrentFragment(FragmentManager fragmentManager) {
		// Fragments added without a back stack entry are not seen here, so this returns null even
		// when such a fragment is showing.
		if (fragmentManager.getBackStackEntryCount() == 0) {
			return null;
		}
		return fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(
				fragmentManager.getBackStackEntryCount() - 1).getName());
	}

	public static void removeCurrentFragment(FragmentManager fragmentManager, int frameId) {
		try {

			// popBackStack is queued rather than run immediately, so the lookup below still sees
			// whatever fragment fills frameId now, and that fragment is removed in its own
			// transaction.
			fragmentManager.popBackStack();
			Fragment currentFragment = fragmentManager.findFragmentById(frameId);
			if (currentFragment != null) {
				fragmentManager.beginTransaction().remove(currentFragment).commit();
			}
		}catch (Exception e){
			AppLogger.d(TAG, "Exception in removeCurrentFragment:"+e);
		}
	}
}
