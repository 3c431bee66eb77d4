package com.ralmerix.unity.mobile.android.ui.main.notifications;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;

import com.google.android.material.chip.Chip;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.app.AppConstants;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CrmDirectories;
import com.ralmerix.unity.mobile.android.data.model.notify.GeneralItem;
import com.ralmerix.unity.mobile.android.data.model.notify.NotifyModel;
import com.ralmerix.unity.mobile.android.data.model.notify.TitleItem;
import com.ralmerix.unity.mobile.android.data.model.notify.ViewItem;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.TextDrawable;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Objects;
import java.util.TreeSet;

public class NotificationsPresenter extends BasePresenterImpl
        implements NotificationsContract.Presenter {

    private String TAG = "NotificationsPresenter";

    private final DataRepository dataRepository;
    private final NotificationsContract.View view;

    private List<ViewItem> groupedList = new ArrayList<>();

    public NotificationsPresenter(DataRepository dataRepository, NotificationsContract.View view) {
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;
    }

    @Override
    public void onBindViewHolder(final NotificationsViewHolder holder, int position) {
        try {
            switch (holder.getItemViewType()) {

                case ViewItem.TYPE_TITLE: // title row
                    final TitleItem titleItem = (TitleItem) groupedList.get(position);

                    holder.titleChip.setText(titleItem.getName());
                    if (!titleItem.getName().isEmpty()) {
                        setChipIcon(titleItem.getName(), holder.titleChip);
                    } else {
                        setChipIcon("Unknown", holder.titleChip);
                    }

                    holder.titleChip.setOnCloseIconClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (dataRepository.getGroupByContact()) {
                                clearSelectedGroupNotificationsFromDb(titleItem.getName(),
                                        titleItem.getId());
                            } else {
                                clearSelectedNotificationsFromDb(titleItem.getName(), titleItem.getId(), titleItem.getTime());
                            }
                        }
                    });

                    break;

                case ViewItem.TYPE_GENERAL: // notification row
                    final NotifyModel notifyModel = ((GeneralItem)groupedList.get(position)).getNotifyModel();
                    switch (notifyModel.getNotifyType()) {
                        case "callLog":
                            holder.typeIv.setImageResource(R.drawable.ic_calllog_missed);
                            holder.detailsTv.setVisibility(View.GONE);
                            break;
                        case "imMessages":
                            holder.typeIv.setImageResource(R.drawable.ic_tab_notifications);
                            if (notifyModel.getDetails() != null) {
                                holder.detailsTv.setText(notifyModel.getDetails());
                                holder.detailsTv.setVisibility(View.VISIBLE);
                            }
                            break;
                        case "voiceMail":
                            holder.typeIv.setImageResource(R.drawable.ic_tab_voicemail);
                            holder.detailsTv.setVisibility(View.GONE);
                            break;
                    }

                    if (notifyModel.getTime() != null) {
                        Date date = getDateTimeMsCL(notifyModel.getTime());
                        String timeString = AppConstants.sdfViewDateGroup.format(Objects.requireNonNull(date)) +
                                " " + view.getDayString(whichDay(date)) +
                                AppConstants.sdfViewTimeCL.format(Objects.requireNonNull(date));
                        holder.timeTv.setText(timeString);
                    }

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppLogger.d(TAG, "id: " + notifyModel.getId() + ";userId: " + notifyModel.getUserId()
                                    + ";notifyType: " + notifyModel.getNotifyType() + ";name: " + notifyModel.getName()
                                    + ";number: " + notifyModel.getNumber() + ";time: " + notifyModel.getTime());

                            switch (notifyModel.getNotifyType()) {
                                case "callLog":
                                    if (notifyModel.getUserId() != null && !notifyModel.getUserId().isEmpty()) { // Unity User
                                        AppLogger.d(TAG, "id: " + notifyModel.getUserId() +
                                                "  type: userId  tabType: callLog");
                                        view.startContactDetailsActivity(notifyModel.getUserId(),
                                                "userId", "callLog");
                                    } else {
                                        if (dataRepository.isCrmLoggedIn() && notifyModel.getIsCrm() != null
                                                && notifyModel.getIsCrm().equals("1")) { // Crm User
                                            AppLogger.d(TAG, "Getting CrmDirectory for crmId: " + notifyModel.getCrmId()
                                                    + " isCrmIdExistsinDb: " + dataRepository.isCrmIdExistsinDb(notifyModel.getCrmId()));
                                            CrmDirectories crmDirectories = dataRepository.getCrmDirectoryforCrmIdFromDb(notifyModel.getCrmId());
                                            if (crmDirectories != null) {
                                                view.startContactDetailsActivity(getDirectoryfromCrm(crmDirectories), "callLog");
                                            }
                                        }
                                    }
                                    break;
                                case "imMessages":
                                    if (notifyModel.getUserId() != null && !notifyModel.getUserId().isEmpty()) { // Unity User
                                        AppLogger.d(TAG, "id: " + notifyModel.getUserId() +
                                                "  type: userId  tabType: imMessages");
                                        view.startContactDetailsActivity(notifyModel.getUserId(),
                                                "userId", "imMessages");
                                    }
                                    break;
                                case "voiceMail":
                                    AppLogger.d(TAG, String.format("name: %s, id: %s, time: %s", notifyModel.getName(), notifyModel.getId(), notifyModel.getTime()));
                                    view.startVoiceMailFragment();
                                    break;
                            }
                        }
                    });

                    break;

            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onBindViewHolder: " + e);
        }
    }

    private void setChipIcon(String name, Chip titleChip) {
        try {
            String initials = "";
            if (name != null && !name.isEmpty()) {
                String[] words = name.split(" ");
                if (words.length > 1) { // take initials from first and second word
                    initials = words[0].charAt(0) + String.valueOf(words[1].charAt(0));
                } else { // take initials from first word
                    initials = String.valueOf((words[0].charAt(0)));
                }
            }

            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .bold()
                    .toUpperCase()
                    .textColor(Color.parseColor("#ffffff"))
                    .endConfig()
                    .buildRound(initials, Color.parseColor("#2abef5"));
            titleChip.setChipIcon(drawable);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setChipIcon: " + e);
        }
    }

    @Override
    public int getItemCount() {
        return groupedList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return groupedList.get(position).getType();
    }

    @Override
    public void getUnreadNotificationsFromDb() {
        AppLogger.d(TAG, "In getUnreadNotificationsFromDb");

        try {
            new AsyncTask<Void, Void, List<NotifyModel>>() {
                @Override
                protected List<NotifyModel> doInBackground(Void... voids) {
                    return dataRepository.getUnreadNotificationsFromDb();
                }

                @Override
                protected void onPostExecute(List<NotifyModel> notifyModel) {
                    super.onPostExecute(notifyModel);

                    AppLogger.d(TAG, "notifyModelSize: " + notifyModel.size());
                    view.showMenu(R.id.action_clear, !notifyModel.isEmpty());

                    groupByType(notifyModel);
                }
            }.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getUnreadNotificationsFromDb: " + e);
        }
    }

    @Override
    public void groupByType(List<NotifyModel> notifyModelList) {
        try {
            notifyModelList.sort(new NotifySorter(dataRepository.getNotificationOrderSelectedIndex() == 0));

            Map<String, List<NotifyModel>> groupedBy = new LinkedHashMap<>();
            List<ViewItem> checkViewList = new ArrayList<>();

            String name;
            for (NotifyModel notifyModel : notifyModelList) {
                name = notifyModel.getName() == null ? "" : notifyModel.getName();
                if (dataRepository.getGroupByContact()) {

                    if (groupedBy.containsKey(name)) {
                        groupedBy.get(name).add(notifyModel);
                    } else {
                        List<NotifyModel> checkList = new ArrayList<>();
                        checkList.add(notifyModel);

                        groupedBy.put(name, checkList);
                    }
                } else {
                    TitleItem titleItem = new TitleItem();
                    titleItem.setName(name);
                    titleItem.setId(notifyModel.getId());
                    titleItem.setTime(notifyModel.getTime());
                    checkViewList.add(titleItem);

                    GeneralItem generalItem = new GeneralItem();
                    generalItem.setNotifyModel(notifyModel);
                    checkViewList.add(generalItem);

                }
            }

            if (dataRepository.getGroupByContact()) {
                TreeSet<String> groupNames = new TreeSet<>(groupedBy.keySet());
                NavigableSet<String> groupNamesDescending = groupNames.descendingSet();

                for (String group : groupNamesDescending) {
                    TitleItem titleItem = new TitleItem();
                    titleItem.setName(group);
                    titleItem.setId(groupedBy.get(group).get(0).getUserId());
                    checkViewList.add(titleItem);

                    List<NotifyModel> grouped = groupedBy.get(group);
                    grouped.sort(new NotifySorter(dataRepository.getNotificationOrderSelectedIndex() == 0));
                    for (NotifyModel notifyModel : grouped) {
                        GeneralItem generalItem = new GeneralItem();
                        generalItem.setNotifyModel(notifyModel);
                        checkViewList.add(generalItem);
                    }
                }
            }

            groupedList = checkViewList;
            notifyAdapter();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in groupByType: " + e);
        }
    }

    @Override
    public void clearAllFromDb() {
        AppLogger.d(TAG, "In clearAllFromDb");

        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    dataRepository.setAllCallLogsAsReadInDb();
                    dataRepository.setAllImMessagesAsReadInDb();
                    dataRepository.setAllVoiceMailAsReadInDb();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    groupedList = new ArrayList<>();
                    notifyAdapter();

                    view.showMenu(R.id.action_clear, false);
                }
            }.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in clearAllFromDb: " + e);
        }
    }

    @Override
    public void clearSelectedGroupNotificationsFromDb(final String name, final String id) {
        AppLogger.d(TAG, "In clearSelectedGroupNotificationsFromDb");

        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    AppLogger.d(TAG, String.format("In clearSelectedGroupNotificationsFromDb name: %s, id: %s", name, id));

                    if (id != null && !id.equals("null")) {
                        dataRepository.setSelectedGroupCallLogsAsReadInDb(name, id);
                        dataRepository.setSelectedGroupImMessagesAsReadInDb(name, id);
                        dataRepository.setSelectedGroupVoiceMailAsReadInDb(name, id);
                    } else {
                        dataRepository.setSelectedNameCallLogsAsReadInDb(name);
                        dataRepository.setSelectedNameImMessagesAsReadInDb(name);
                        dataRepository.setSelectedNameVoiceMailAsReadInDb(name);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    getUnreadNotificationsFromDb();
                }
            }.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in clearSelectedGroupNotificationsFromDb: " + e);
        }
    }

    @Override
    public void clearSelectedNotificationsFromDb(final String name, final String id, final String time) {
        AppLogger.d(TAG, "In clearSelectedNotificationsFromDb");

        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    AppLogger.d(TAG, String.format("In clearSelectedNotificationsFromDb name: %s, id: %s, time: %s", name, id, time));

                    dataRepository.setSelectedCallLogsAsReadInDb(name, id, time);
                    dataRepository.setSelectedImMessagesAsReadInDb(name, id, time);
                    dataRepository.setSelectedVoiceMailAsReadInDb(name, id, time);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    getUnreadNotificationsFromDb();
                }
            }.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in clearSelectedNotificationsFromDb: " + e);
        }
    }

    private void notifyAdapter() {
        try {
            view.setNodata(groupedList.size() == 0);
            view.notifyAdapter();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in notifyAdapter: " + e);
        }
    }
}
