/*
 * Backs the voicemail list screen. It fetches the user's voicemail list from the server, stores
 * each message in the local database and rebuilds an adapter list of date headers and voicemail
 * rows from that database. processVoiceMailList fills in caller names on a worker thread, first
 * from the local directory, then from cached or remote CRM lookups. When the last message of the
 * server list is handled, checkIfLastEntry asks the view to reload from the database, and
 * groupByDate then turns the rows into groupedList for onBindViewHolder. Audio is downloaded as
 * base64, cached as .mp3 files and played through one shared MediaPlayer, whose seek bar and
 * elapsed time are refreshed by Handler messages. Deleting, marking messages read,
 * multi-selection, personal directory entries and CRM call logs each go through DataRepository
 * requests whose callbacks update the database and then reload the list.
 */
package com.ralmerix.unity.mobile.android.ui.main.voicemail;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Xml;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.app.AppConstants;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.model.calldirectory.CallDirectory;
import com.ralmerix.unity.mobile.android.data.model.crm.crmcalllog.CRMCallLogModel;
import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.data.model.crm.crmsearch.CRMSearchModel;
import com.ralmerix.unity.mobile.android.data.model.crm.crmsearch.searchRecords;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CrmContactLookup;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CrmDirectories;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.VoiceMail;
import com.ralmerix.unity.mobile.android.data.model.voicemaillist.DateItem;
import com.ralmerix.unity.mobile.android.data.model.voicemaillist.MessageInfo;
import com.ralmerix.unity.mobile.android.data.model.voicemaillist.ViewItem;
import com.ralmerix.unity.mobile.android.data.model.voicemaillist.VoiceMailItem;
import com.ralmerix.unity.mobile.android.data.model.voicemaillist.VoiceMailListModel;
import com.ralmerix.unity.mobile.android.data.model.voicemessagedetails.VoiceMailDetailsModel;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;
import org.xmlpull.v1.XmlSerializer;

/**
 * Presenter and adapter data source in one: the adapter asks it for counts, view types and
 * bindings, and it also receives its own Handler messages through handleMessage for playback
 * progress.
 */
public class VoiceMailPresenter extends BasePresenterImpl implements VoiceMailContract.Presenter, Handler.Callback {

    /**
     * Log tag used by every AppLogger call in this class.
     */
    private static String TAG = VoiceMailPresenter.class.getSimpleName();

    private final DataRepository dataRepository;
    private final VoiceMailContract.View view;

    /**
     * Playback offset in milliseconds, saved when a row is paused and used to resume it. It is
     * static, so every presenter instance shares it, and zero means no saved offset, which makes
     * the next tap start playback from the beginning.
     */
    private static int seekBarLength = 0;
    /**
     * These two values are used only as Handler message codes. One tick refreshes the seek bar and
     * the other refreshes the elapsed-time text.
     */
    private static final int MSG_UPDATE_SEEK_BAR = 1832;
    private static final int MSG_UPDATE_SEEK_TIME = 1000;

    /**
     * The single player for all rows. Starting a new message releases the previous player, and
     * releaseMediaPlayer sets this field back to null.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Holder of the row that is playing now. It is the target of the Handler ticks and the row
     * that gets reset when playback stops.
     */
    private VoiceMailViewHolder playingHolder;

    private List<VoiceMail> voiceMailList = new ArrayList<>();
    /**
     * Adapter rows in display order: a DateItem header followed by that date's VoiceMailItem
     * entries. Every adapter position used in this class indexes this list, so a header position
     * cast to VoiceMailItem throws.
     */
    private List<ViewItem> groupedList = new ArrayList<>();
    /**
     * Message ids of the rows ticked in selection mode. deleteMultiple reads it and clearSelection
     * empties it.
     */
    private List<String> selectionList = new ArrayList<>();

    /**
     * Created in initHandler. Until then it is null, and every seek-bar call on it throws; the
     * surrounding catch blocks only log that.
     */
    private Handler uiUpdateHandler;
    /**
     * Adapter position of the playing row, or -1 when nothing plays. It is compared against int
     * positions in onBindViewHolder and in the play button handler.
     */
    private double playingPosition, totalDuration;

    /**
     * Activity passed to MediaPlayer.setDataSource when a cached file is opened.
     */
    private Activity context;

    /**
     * Message id of the last entry in the most recent server list. checkIfLastEntry compares
     * against it to decide when every entry has been stored and the list should be reloaded.
     */
    private String lastVoiceMailEntryId = "";

    /**
     * Only stores its collaborators. The UI handler is not created here, so initHandler is a
     * separate step before playback or binding can update seek bars.
     */
    VoiceMailPresenter(DataRepository dataRepository, VoiceMailContract.View view, Activity context) {
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;
        this.context = context;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player and resets the playing row so that audio does not keep running after
        // the screen is gone.
        stopPlayer();
    }

    @Override
    public void onViewRecycled(VoiceMailViewHolder holder) {
    }

    /**
     * Binds one adapter row. Date headers only get their formatted text. Voicemail rows get their
     * playing state, name, unread dot, duration, time, call and CRM icons and selection state,
     * plus fresh listeners that capture this position. Any exception is logged and leaves the rest
     * of the row as the recycled holder had it.
     */
    @Override
    public void onBindViewHolder(VoiceMailViewHolder holder, int position) {
        try {

            // Only the header and general view types are handled; a row of any other type is left
            // untouched.
            switch (holder.getItemViewType()) {
                case ViewItem.TYPE_DATE: // date header
                    DateItem dateItem = (DateItem) groupedList.get(position);
                    try {

                        // The stored date string is parsed with the server format and printed with
                        // the group format. A parse failure is logged and setText is skipped, so
                        // the header keeps any text from recycling.
                        holder.dateTv.setText(AppConstants.sdfViewDateGroup.format(Objects.requireNonNull(AppConstants.sdfServerDate.parse(dateItem.getDate()))));

                    } catch (ParseException e) {

                        AppLogger.d(TAG, "Exception in datetime conversion: " + e);

                    }
                    break;
                case ViewItem.TYPE_GENERAL: // voice mail entry
                    VoiceMail messageInfo = ((VoiceMailItem) groupedList.get(position)).getVoiceMail();

                    // Re-binding the playing position takes this holder as playingHolder, because
                    // recycling may have moved the playing row into a different holder.
                    if (position == playingPosition) {

                        playingHolder = holder;
                        updatePlayingView(playingHolder, position);

                    } else {

                        updateNonPlayingView(holder, position);

                    }
                    // A null name skips setText, so the recycled holder keeps whatever name it
                    // showed before.
                    if (messageInfo.getName() != null) {
                        holder.nameTv.setText(messageInfo.getName());
                    }

                    // isRead equal to 1 hides the unread marker; any other value shows it.
                    holder.unreadView.setVisibility((messageInfo.getIsRead() == 1) ? View.INVISIBLE : View.VISIBLE);

                    if (messageInfo.getDuration() != null) {
                        // Duration is stored as a string of whole units for getminutes. A
                        // non-numeric value throws NumberFormatException, and the outer catch then
                        // skips the rest of this row's binding.
                        holder.durationTv.setText(getminutes(Long.parseLong(messageInfo.getDuration())));
                    }

                    if (messageInfo.getTime() != null) {
                        Date messageTime = messageInfo.getTime();
                        // The label is the view's day string for whichDay of the message time,
                        // followed by the time-of-day format.
                        String time = view.getDayString(whichDay(messageTime)) + AppConstants.sdfViewTimeCL.format(Objects.requireNonNull(messageTime));
                        holder.timeTv.setText(time);
                    }

                    // A caller named "private number" (any case) always gets a disabled call
                    // button. Otherwise the button is enabled only when a number exists and is not
                    // "Unavailable".
                    if (messageInfo.getName() != null && messageInfo.getName().equalsIgnoreCase("private number")) {
                        setEnable(holder.callIv, holder.callLayout, false);
                    } else {
                        setEnable(holder.callIv, holder.callLayout, messageInfo.getNumber() != null && !messageInfo.getNumber().equalsIgnoreCase("Unavailable"));
                    }

                    // The CRM badge is shown only when isCrm is exactly "1"; null or any other
                    // value hides it.
                    if (messageInfo.getIsCrm() != null) {
                        holder.crmIv.setVisibility(messageInfo.getIsCrm().equals("1") ? View.VISIBLE : View.GONE);
                    } else {
                        holder.crmIv.setVisibility(View.GONE);
                    }


                    // Outside selection mode every row is reset to unchecked and clickable. Inside
                    // it, only rows whose id is in selectionList show a ticked box, and those rows
                    // are disabled.
                    if (!view.isEnableChecker()) {

                        holder.selectionBox.setChecked(false);
                        holder.selectionBox.setVisibility(View.GONE);
                        holder.row.setEnabled(true);

                    } else {
                        // This looks up the row's id while selection stores message ids.
                        // processVoiceMailList sets both from the same server message id, so rows
                        // stored from the server list match.
                        if (selectionList.contains(messageInfo.getId())) {

                            holder.selectionBox.setChecked(true);
                            holder.selectionBox.setVisibility(View.VISIBLE);
                            holder.row.setEnabled(false);

                        } else {

                            holder.selectionBox.setChecked(false);
                            holder.selectionBox.setVisibility(View.GONE);
                            holder.row.setEnabled(true);

                        }
                    }

                    holder.selectionBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                        }
                    });

                    // Play button flow. When the audio file is cached, it toggles or switches
                    // playback and marks an unread message as read. When the file is missing, it
                    // downloads it instead. Nothing happens in selection mode.
                    holder.playPauseIv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!view.isEnableChecker()) {

                                if (checkVoiceMailContent(messageInfo.getMessageId())) {

                                    // A tap on the playing row pauses it, resumes from the saved
                                    // offset, or starts it again once the offset is zero.
                                    if (position == playingPosition) { // click occurred on the current playing view

                                        if (mediaPlayer.isPlaying()) { // pause
                                            mediaPlayer.pause();
                                            // The offset is stored so that the next tap on this
                                            // row can seek back to it before starting.
                                            seekBarLength = mediaPlayer.getCurrentPosition();
                                        } else if (seekBarLength != 0) {
                                            mediaPlayer.seekTo(seekBarLength);
                                            mediaPlayer.start();// resume the media
                                        } else {
                                            startMediaPlayer(messageInfo.getId());
                                        }

                                    } else {    // click occurred on a different view
                                        // A tap on another row moves playingPosition first, so a
                                        // later rebind treats the new row as the playing one.
                                        playingPosition = position;
                                        if (mediaPlayer != null) {  // while different item is playing

                                            mediaPlayer.release();
                                            if (playingHolder != null) {
                                                // The old holder's seek bar and icon are reset
                                                // before playingHolder is pointed at the new row.
                                                updateNonPlayingView(playingHolder, position);
                                            }
                                        }
                                        playingHolder = holder;
                                        // initialize new media player
                                        startMediaPlayer(messageInfo.getMessageId());
                                    }

                                    // Refreshes the seek bar range and icon and starts or stops
                                    // the Handler ticks to match the player state.
                                    updatePlayingView(playingHolder, position);
                                    // Only unread messages trigger the server mark-as-read call,
                                    // which then updates the database and reloads the list.
                                    if (messageInfo.getIsRead() == 0) {
                                        setVoiceMailReadStatusRequest(messageInfo.getMessageId());
                                    }

                                } else {
                                    // No cached file exists, so the audio is fetched.
                                    // writeVoiceMailToExternalStorage then reloads the list, and
                                    // that changes this row's download icon to a play icon.
                                    getVoiceMailDetailsRequest(messageInfo.getMessageId(), position);
                                }
                            }
                        }

                    });

                    // The call listener is attached only outside selection mode. The check inside
                    // onClick covers a switch into selection mode after this row was bound.
                    if (!view.isEnableChecker()) {
                        holder.callLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!view.isEnableChecker()) {
                                    view.makeCall(dataRepository.getOutGoingCallType(), messageInfo.getNumber(), "");
                                }
                            }
                        });
                    } else {
                        holder.callLayout.setOnClickListener(null);
                    }

                    // Hands the long press and its position to the view. Returning false leaves
                    // the long press unconsumed, so the platform can also deliver the row's click
                    // on release.
                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            view.onLongClickActions(v, position);

                            return false;
                        }
                    });

                    // Row tap opens contact details, outside selection mode only. It tries the
                    // stored user id first, then the CRM directory when CRM is logged in and the
                    // message is CRM-flagged, and finally a directory lookup by number.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {

                                if (!view.isEnableChecker()) {
                                    if (messageInfo.getUserId() != null) {
                                        AppLogger.d(TAG, "uid not null");
                                        // A stored user id opens details straight away, without
                                        // any lookup.
                                        view.startContactDetailsActivity(messageInfo.getUserId(), "userId", "callLog");

                                    } else if (dataRepository.isCrmLoggedIn() && messageInfo.getIsCrm() != null && messageInfo.getIsCrm().equals("1")) {
                                        // The CRM directory row is read with the stored crm id; if
                                        // the database has none, the tap does nothing.
                                        AppLogger.d(TAG, "Getting CrmDirectory for crmId: " + messageInfo.getCrmId() + " isCrmIdExistsinDb: " + dataRepository.isCrmIdExistsinDb(messageInfo.getCrmId()));
                                        CrmDirectories crmDirectories = dataRepository.getCrmDirectoryforCrmIdFromDb(messageInfo.getCrmId());
                                        if (crmDirectories != null) {
                                            view.startContactDetailsActivity(getDirectoryfromCrm(crmDirectories), "callLog");
                                        }

                                    } else {
                                        // The query passes '%' followed by getLast6Digits of the
                                        // caller number to the directory lookup.
                                        CallDirectory callDirectory = dataRepository.contactLookUpDirectory("%" + getLast6Digits(messageInfo.getNumber()));
                                        if (callDirectory != null) {
                                            // A match that has a user id opens details by user id
                                            // and writes that id into the voicemail row, so later
                                            // taps take the first branch.
                                            if (callDirectory.getUserId() != null) {
                                                view.startContactDetailsActivity(callDirectory.getUserId(), "userId", "callLog");
                                                dataRepository.updateUserIdforIdVoiceMailDb(messageInfo.getId(), callDirectory.getUserId());
                                            } else if (callDirectory.getId() != 0) {
                                                // A match that has only a numeric directory id opens
                                                // details by id. The name is copied into the
                                                // voicemail row only when the stored name is empty
                                                // or "Unavailable"; a null stored name throws here
                                                // and the outer catch logs it.
                                                view.startContactDetailsActivity(Integer.toString(callDirectory.getId()), "id", "callLog");
                                                if ((messageInfo.getName().isEmpty() || messageInfo.getName().equalsIgnoreCase("Unavailable")) && callDirectory.getName() != null)
                                                    dataRepository.updateNameforIdVoiceMailDb(messageInfo.getId(), callDirectory.getName());
                                            } else {
                                                // A directory row with neither a user id nor an id
                                                // is treated like no match, and the user is offered
                                                // to add the number to the personal directory.
                                                view.personalDirectoryDialog(messageInfo.getNumber());
                                            }
                                        } else {
                                            view.personalDirectoryDialog(messageInfo.getNumber());
                                        }
                                    }
                                }
                            } catch (Exception e) {

                                AppLogger.d(TAG, "Exception in itemView.setOnClickListener: " + e);

                            }

                        }
                    });

                    // Only the release of a drag is handled: the player seeks to the bar's
                    // progress in milliseconds, because updatePlayingView set the bar's max to the
                    // player duration.
                    holder.progressSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            if (!view.isEnableChecker()) {
                                // Skipped in selection mode. If no player exists, seekTo throws
                                // and the exception reaches the listener's caller.
                                mediaPlayer.seekTo(seekBar.getProgress());
                            }
                        }
                    });

                    break;
            }

        } catch (Exception e) {

            AppLogger.d(TAG, "Exception in onBindViewHolder: " + e);

        }
    }

    /**
     * Marks one message read on the server. Only a 200 response updates the local row, which then
     * reloads the list and the unread count; other responses are only logged.
     */
    private void setVoiceMailReadStatusRequest(final String messageId) {
        try {
            // The URL has the form <redirected server>/<xsi application
            // id>.xsi-actions<messageId>/markasread. The message id is appended right after
            // "xsi-actions" with no separator, so it has to carry its own leading path.
            String url = dataRepository.getRedirectedServerAddress() + "/" +
                    String.format("%s.xsi-actions%s/markasread", dataRepository.getXsiApplicationId(), messageId);
            AppLogger.d(TAG, "CLIENT --> SERVER Set voice mail read status Request: " + url);
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);
            Map<String, String> headerMap = new HashMap<>();
            // Every server call in this class authenticates with HTTP Basic built from getUserId
            // and the stored password.
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .build();
            dataRepository.setVoiceMailReadStatusRequest(requestPattern, new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object object) {

                    AppLogger.d(TAG, "Set voice mail read status response code: " + requestInfo.getResponseCode());
                    if (requestInfo.getResponseCode() == 200) {
                        updateVoiceMailDbforMessageId(messageId);
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    AppLogger.d(TAG, "Set voice mail read status onError response code: " + requestInfo.getResponseCode());
                }
            });
        } catch (Exception e) {

            AppLogger.d(TAG, "Exception in setVoiceMailReadStatusRequest: " + e);

        }
    }

    /**
     * Writes the read flag on a background thread. Afterwards, on the UI thread, it reloads the
     * list and asks the view to recount unread messages, so the marker and badge update together.
     */
    private void updateVoiceMailDbforMessageId(final String messageId) {
        try {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    dataRepository.updateVoiceMailDbforMessageId(messageId);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    getAllVoiceMailsFromDb();
                    view.unreadVoiceMailCount();
                }

            }.execute();
        } catch (Exception e) {

            AppLogger.d(TAG, "Exception in updateVoiceMailDbforMessageId: " + e);

        }
    }

    /**
     * Shows a row as idle: seek bar disabled at zero, and a play icon if the audio file is cached
     * or a download icon if not. The position must be a voicemail row, otherwise the cast throws
     * and is logged.
     */
    private void updateNonPlayingView(VoiceMailViewHolder holder, int position) {
        try {
            // Ticks are cancelled only when the holder is the playing one, so binding some other
            // idle row never stops the playing row's updates.
            if (holder == playingHolder) {
                uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
                uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_TIME);
            }
            if (holder.progressSb != null) {
                holder.progressSb.setEnabled(false);
                holder.progressSb.setProgress(0);
            }

            if (checkVoiceMailContent(((VoiceMailItem) groupedList.get(position)).getVoiceMail().getMessageId())) {

                if (holder.playPauseIv != null)
                    holder.playPauseIv.setImageResource(R.drawable.ic_play);
            } else {
                if (holder.playPauseIv != null)
                    holder.playPauseIv.setImageResource(R.drawable.ic_download);
            }

        } catch (Exception e) {

            AppLogger.d(TAG, "Exception in updateNonPlayingView: " + e);

        }
    }

    /**
     * Shows a row as the active player: the seek bar spans the player duration and is enabled. A
     * pause icon with ticks every 100 ms means playing; a play icon with ticks removed means
     * paused. With no player the first call throws, and the exception is only logged.
     */
    private void updatePlayingView(VoiceMailViewHolder holder, int position) {
        try {
            holder.progressSb.setMax(mediaPlayer.getDuration());
            holder.progressSb.setProgress(mediaPlayer.getCurrentPosition());
            holder.progressSb.setEnabled(true);

            if (mediaPlayer.isPlaying()) {
                // Each message re-posts itself in handleMessage, so these two posts start the
                // self-repeating refresh loop.
                uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 100);
                uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_TIME, 100);
                holder.playPauseIv.setImageResource(R.drawable.ic_pause);
            } else {
                uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
                uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_TIME);

                holder.playPauseIv.setImageResource(R.drawable.ic_play);
            }
        } catch (Exception e) {

            AppLogger.d(TAG, "Exception in updatePlayingView: " + e);

        }
    }

    @Override
    public void clearAllFromDb() {
        try {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    dataRepository.setAllVoiceMailAsReadInDb();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                }

            }.execute();
        } catch (Exception e) {

            AppLogger.d(TAG, "Exception in clearAllFromDb: " + e);

        }
    }

    /**
     * Plays a cached file. The argument is split on '/' and the last segment plus ".mp3" names the
     * file, so "a/b/c" opens "c.mp3" in UnityFiles/Voicemails under the app's files directory. A
     * missing or unreadable file makes prepare throw; that is logged, and the new player is left
     * unstarted.
     */
    private void startMediaPlayer(String url) {
        try {
            String messageId[] = url.split("/");
            String fileName = messageId[messageId.length - 1] + ".mp3";
            File file = new File(UnityApplication.getContext().getFilesDir().toString() + "/UnityFiles/Voicemails", fileName);
            try {
                // Any earlier player is released first, so two players never hold audio resources
                // at once.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(context, Uri.fromFile(file));
                // prepare() runs synchronously on the calling thread, here the UI thread, before
                // start().
                mediaPlayer.prepare();
                mediaPlayer.start();
                // When playback finishes, releaseMediaPlayer resets the row and playingPosition,
                // so the next tap starts from scratch.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        releaseMediaPlayer();
                    }
                });
            } catch (Exception e) {

                AppLogger.d(TAG, "Exception while initialising media player: " + e);

            }
        } catch (Exception e) {

            AppLogger.d(TAG, "Exception in startMediaPlayer: " + e);

        }
    }

    @Override
    public void releaseMediaPlayer() {
        try {
            if (playingHolder != null) {
                // The holder's current adapter position is used. If the holder is detached, that
                // position is not a valid index, and the failed lookup is logged inside
                // updateNonPlayingView.
                updateNonPlayingView(playingHolder, playingHolder.getAdapterPosition());
            }
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            playingPosition = -1;
        } catch (Exception e) {

            AppLogger.d(TAG, "Exception in releaseMediaPlayer: " + e);

        }
    }

    @Override
    public void deleteVoiceMailRequest(final int pos) {
        try {
            view.showLoadingIndicator();
            // A header position makes this cast throw. The exception is logged and no request is
            // sent.
            final String messageId = ((VoiceMailItem) groupedList.get(pos)).getVoiceMail().getMessageId();
            String url = dataRepository.getRedirectedServerAddress() + "/" +
                    String.format("%s.xsi-actions%s", dataRepository.getXsiApplicationId(), messageId);
            AppLogger.d(TAG, "CLIENT --> SERVER Delete voice mail Request: " + url);
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .build();
            dataRepository.deleteVoiceMailRequest(requestPattern, new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object object) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Delete voice mail response code: " + requestInfo.getResponseCode());
                    if (requestInfo.getResponseCode() == 200) {
                        deleteVoiceMailDbforMessageId(messageId, false);
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Delete voice mail onError response code: " + requestInfo.getResponseCode());
                    if (requestInfo.getResponseCode() == 400) {
                        AppLogger.d(TAG, "Voice mail not exists");
                        deleteVoiceMailDbforMessageId(messageId, false);
                    }
                }
            });
        } catch (Exception e) {

            AppLogger.d(TAG, "Exception in deleteVoiceMailRequest: " + e);

        }
    }

    @Override
    public int getItemCount() {
        return groupedList.size();
    }

    /**
     * Releases playback only when a player exists, so the playing row is not reset needlessly.
     */
    private void stopPlayer() {
        try {
            if (mediaPlayer != null) {
                releaseMediaPlayer();
            }
        } catch (Exception e) {

            AppLogger.d(TAG, "Exception in stopPlayer: " + e);

        }
    }

    @Override
    public void getVoiceMailDetailsRequest(final String messageId, final int position) {

        try {
            view.showLoadingIndicator();
            String url = dataRepository.getRedirectedServerAddress() + "/" +
                    String.format("%s.xsi-actions%s", dataRepository.getXsiApplicationId(), messageId);
            AppLogger.d(TAG, "CLIENT --> SERVER Get voice mail details Request: " + url);
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .build();
            dataRepository.getVoiceMailDetailsRequest(requestPattern, new ResponseCallback<VoiceMailDetailsModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, VoiceMailDetailsModel voiceMailDetailsModel) {

                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Voice mail messageId: " + messageId + "  message: " + voiceMailDetailsModel.getMessageMediaContent().getContent());
                    // The content string goes to the file writer without checks. If the model has
                    // no media content, the callback throws.
                    writeVoiceMailToExternalStorage(messageId, voiceMailDetailsModel.getMessageMediaContent().getContent());
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {

                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Get voice mail details Request onError: " + requestInfo.getResponseCode());
                    if (requestInfo.getResponseCode() == 400) {
                        AppLogger.d(TAG, "Voice mail not exists");
                        view.showError("Voice mail not exists");
                        deleteVoiceMailDbforMessageId(messageId, false);
                    }
                }
            });
        } catch (Exception e) {

            AppLogger.d(TAG, "Exception in getVoiceMailDetailsRequest: " + e);

        }
    }

    /**
     * Decodes base64 audio and writes it as <last path segment of messageId>.mp3 into
     * UnityFiles/Voicemails under the app's files directory, then reloads the list so rows pick up
     * the play icon.
     */
    private void writeVoiceMailToExternalStorage(String messageId, String content) {
        try {
            File path = new File(UnityApplication.getContext().getFilesDir().toString() + "/UnityFiles/Voicemails");
            // The directory is created on first use. The result of mkdirs is not checked, and a
            // failure shows up later as an IOException on createNewFile.
            if (!path.exists())
                path.mkdirs();
            String recording[] = messageId.split("/");
            String fileName = recording[recording.length - 1] + ".mp3";
            try {
                File file = new File(path, fileName);
                // An existing file is kept as it is, and the method returns without reloading the
                // list.
                if (file.exists()) {
                    return;
                }
                // Base64.DEFAULT accepts line breaks in the encoded text. Malformed input throws
                // IllegalArgumentException, which only the outer catch logs, and then no reload
                // happens.
                byte[] voiceMailContent = Base64.decode(content, Base64.DEFAULT);
                file.createNewFile();
                FileOutputStream os = new FileOutputStream(file);
                os.write(voiceMailContent);
                os.close();
            } catch (IOException e) {

                AppLogger.d(TAG, "Exception in writeVoiceMailToExternalStorage: " + e);

            }
            // The reload runs after an IOException as well, so the list still refreshes when
            // writing fails.
            getAllVoiceMailsFromDb();
        } catch (Exception e) {

            AppLogger.d(TAG, "Exception in writeVoiceMailToExternalStorage: " + e);

        }
    }

    /**
     * Presence of the cached file is the only signal that a message has been downloaded. It uses
     * the same name rule as the writer: last '/' segment plus ".mp3".
     */
    private boolean readVoiceMailFromExternalStorage(String messageId) {
        String recording[] = messageId.split("/");
        String fileName = recording[recording.length - 1] + ".mp3";
        File file = new File(UnityApplication.getContext().getFilesDir().toString() + "/UnityFiles/Voicemails", fileName);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes the cached audio, if any. A failed delete is silent apart from the missing log line.
     */
    private void deleteVoiceMailFromExternalStorage(String messageId) {
        try {
            String recording[] = messageId.split("/");
            String fileName = recording[recording.length - 1] + ".mp3";
            File file = new File(UnityApplication.getContext().getFilesDir().toString() + "/UnityFiles/Voicemails", fileName);
            if (file.exists()) {
                if (file.delete()) {
                    AppLogger.d(TAG, "Voice mail content deleted from external storage");
                }
            }
        } catch (Exception e) {

            AppLogger.d(TAG, "Exception in deleteVoiceMailFromExternalStorage: " + e);

        }
    }

    @Override
    public void clearSelection() {
        AppLogger.d(TAG, "In clearSelection");
        try {

            selectionList.clear();

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in clearSelection: " + e);

        }
    }

    @Override
    public void startSelection(int pos) {
        try {
            String messageId = ((VoiceMailItem) groupedList.get(pos)).getVoiceMail().getMessageId();
            selectionList.add(messageId);
            AppLogger.d(TAG, "SelectedMessageId : " + messageId);

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in startSelection: " + e);

        }
    }

    @Override
    public void clearSelected(int pos) {
        try {
            String messageId = ((VoiceMailItem) groupedList.get(pos)).getVoiceMail().getMessageId();
            selectionList.remove(messageId);
            AppLogger.d(TAG, "SelectedMessageId : " + messageId);

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in startSelection: " + e);

        }
    }


    @Override
    public boolean ifNoVoiceMails() {
        return dataRepository.countVoiceMail() == 0;
    }

    @Override
    public void deleteMultiple() {

        try {
            view.showLoadingIndicator();

                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

                // Each callback captures its own messageId through the final loop variable.
                // Clearing selectionList after the loop therefore does not change which message a
                // late response removes.
                for(final String messageId : selectionList) {

                    view.showLoadingIndicator();
                    String url = dataRepository.getRedirectedServerAddress() + "/" +
                            String.format("%s.xsi-actions%s", dataRepository.getXsiApplicationId(), messageId);
                    AppLogger.d(TAG, "CLIENT --> SERVER Delete voice mail Request: " + url);
                    Map<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("url", url);
                    RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                            .setParamsMap(paramsMap)
                            .setHeaderMap(headerMap)
                            .build();
                    dataRepository.deleteVoiceMailRequest(requestPattern, new ResponseCallback<Object>(view) {
                        @Override
                        public void onSuccess(RequestInfo requestInfo, Object object) {
                            view.hideLoadingIndicator();
                            AppLogger.d(TAG, "Delete voice mail response code: " + requestInfo.getResponseCode());
                            if (requestInfo.getResponseCode() == 200) {
                                deleteVoiceMailDbforMessageId(messageId, true);
                            }
                        }

                        @Override
                        public void onError(RequestInfo requestInfo, APIError apiError) {
                            view.hideLoadingIndicator();
                            AppLogger.d(TAG, "Delete voice mail onError response code: " + requestInfo.getResponseCode());
                            if (requestInfo.getResponseCode() == 400) {
                                AppLogger.d(TAG, "Voice mail not exists");
                                deleteVoiceMailDbforMessageId(messageId, true);
                            }
                        }
                    });
                }

            // These steps run right after the requests are queued, not after they finish.
            // Selection mode ends at once, and results arrive later through the individual
            // reloads.
            view.hideLoadingIndicator();
                view.setEnableChecker(false);
                clearSelection();

        }
        catch (Exception e) {

            AppLogger.d(TAG, "Exception in deleteMultiple: " + e);

        }

    }

    /**
     * Deletes the database row on a background thread. Afterwards, on the UI thread, it reloads
     * the list and removes the cached audio file. isMulti does not change this path.
     */
    private void deleteVoiceMailDbforMessageId(final String messageId, final boolean isMulti) {
        AppLogger.d(TAG, "Deleting voice mails from db.");
        try {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    dataRepository.deleteVoiceMailDbforMessageId(messageId);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    getAllVoiceMailsFromDb();
                    deleteVoiceMailFromExternalStorage(messageId);
                }

            }.execute();
        } catch (Exception e) {

            AppLogger.d(TAG, "Exception in deleteVoiceMailDbforMessageId: " + e);

        }
    }

    @Override
    public void getVoiceMailListRequest() {
        try {
            view.showLoadingIndicator();
            // The URL has the form <redirected server>/<xsi application
            // id>.xsi-actions/v2.0/user/<user id>/voicemessagingmessages.
            String url = dataRepository.getRedirectedServerAddress() + "/" +
                    String.format("%s.xsi-actions/v2.0/user/%s/voicemessagingmessages", dataRepository.getXsiApplicationId(), getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Get voice mail list Request: " + url);
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .build();
            dataRepository.getVoiceMailListRequest(requestPattern, new ResponseCallback<VoiceMailListModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, VoiceMailListModel voiceMailListModel) {
                    try {
                        processVoiceMailList(voiceMailListModel);
                        view.hideLoadingIndicator();

                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception in getVoiceMailListRequest onSuccess");
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Get voice mail list Request onError: " + requestInfo.getResponseCode());
                }
            });
        } catch (Exception e) {

            AppLogger.d(TAG, "Exception in getVoiceMailListRequest: " + e);

        }
    }

    /**
     * Runs on a new worker thread. It maps each server message to a VoiceMail, fills in missing or
     * placeholder names from the local directory, and stores each entry through
     * insertAllVoiceMailsToDb in list order. It also marks everything read the first time
     * voicemail is loaded. A null message list makes the view show its empty state instead.
     */
    private void processVoiceMailList(final VoiceMailListModel voiceMailListModel) {
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (voiceMailListModel.getMessageInfoList().getMessageInfo() != null) {
                        List<MessageInfo> messageInfoList = voiceMailListModel.getMessageInfoList().getMessageInfo();
                        if (messageInfoList.size() > 0) {

                            // The last message id is recorded before any entry is stored.
                            // checkIfLastEntry uses it to reload the view exactly when the final
                            // entry has been handled.
                            lastVoiceMailEntryId = messageInfoList.get(messageInfoList.size()-1).getMessageId();

                            for (MessageInfo messageInfo : messageInfoList) {
                                AppLogger.d(TAG, "Api voicemail: " + messageInfo.toString());
                                VoiceMail voiceMail = new VoiceMail();
                                // id and messageId both take the server message id, so both keys
                                // identify the same row.
                                voiceMail.setId(messageInfo.getMessageId());
                                voiceMail.setMessageId(messageInfo.getMessageId());
                                voiceMail.setUserId(messageInfo.getCallingPartyInfo().getUserId());
                                voiceMail.setName(messageInfo.getCallingPartyInfo().getName());
                                voiceMail.setNumber(messageInfo.getCallingPartyInfo().getAddress());

                                // A local lookup is needed when the user id is missing or empty,
                                // or when the name is missing, empty, "Anonymous", "private
                                // number", "Unavailable", or equal to the number itself.
                                if (voiceMail.getUserId() == null || voiceMail.getUserId().isEmpty() ||
                                        voiceMail.getName() == null || voiceMail.getName().isEmpty() || voiceMail.getName().equalsIgnoreCase("Anonymous") ||
                                        voiceMail.getName().equalsIgnoreCase("private number") || voiceMail.getName().equals("Unavailable") ||
                                        voiceMail.getNumber() != null && voiceMail.getNumber().equals(voiceMail.getName())) {
                                    CallDirectory callDirectory = null;
                                    // The number-based lookup runs first. The user-id lookup is
                                    // tried only when that finds nothing and a user id exists.
                                    if (voiceMail.getNumber() != null && !voiceMail.getNumber().isEmpty()) {
                                        callDirectory = dataRepository.contactLookUpDirectory("%" + getLast6Digits(voiceMail.getNumber()));
                                    }
                                    if (callDirectory == null && voiceMail.getUserId() != null) {
                                        callDirectory = dataRepository.contactLookUpDirectoryByUserId(voiceMail.getUserId());
                                    }
                                    if (callDirectory != null) {
                                        // A non-empty directory user id replaces the message's
                                        // user id even when the message already had one.
                                        if (callDirectory.getUserId() != null && !callDirectory.getUserId().isEmpty()) {
                                            voiceMail.setUserId(callDirectory.getUserId());
                                        }
                                        // The directory name is copied only over a placeholder or
                                        // missing name. A real caller name from the server is
                                        // kept.
                                        if (voiceMail.getName() == null || voiceMail.getName().equalsIgnoreCase("Unavailable") ||
                                                voiceMail.getName().equalsIgnoreCase("Anonymous") || voiceMail.getName().equalsIgnoreCase("private number") ||
                                                voiceMail.getName().isEmpty() ||
                                                voiceMail.getNumber() != null && voiceMail.getNumber().equals(voiceMail.getName())) {
                                            if (callDirectory.getName() != null && !callDirectory.getName().isEmpty())
                                                voiceMail.setName(callDirectory.getName());
                                        }
                                    }
                                }

                                // The server time is parsed as epoch milliseconds. Any non-numeric
                                // value throws inside this thread, and the outer catch does not
                                // cover that.
                                voiceMail.setTime(new Date(Long.parseLong(messageInfo.getTime())));
                                voiceMail.setDuration(messageInfo.getDuration());
                                voiceMail.setNotify(0);

                                // Any read element from the server marks the message read,
                                // whatever its content. Its absence marks it unread.
                                if (messageInfo.getRead() != null) {
                                    voiceMail.setIsRead(1);
                                } else {
                                    voiceMail.setIsRead(0);
                                }
                                AppLogger.d(TAG, "Db voicemail: " + voiceMail.toString());

                                insertAllVoiceMailsToDb(voiceMail);

                            }

                        }

                        // On the first voicemail load, all stored messages are marked read, so
                        // existing mail does not appear as new. The flag is then cleared so this
                        // happens only once.
                        if (dataRepository.isVoiceMailforFirstTime()) {
                            AppLogger.d(TAG, "Setting voicemails for the first time as read");

                            clearAllVoiceMailsasReadFromDb();
                            dataRepository.setIsVoiceMailforFirstTime(false);
                        }

                    } else {
                        // Called from the worker thread, so the view has to handle being updated
                        // off the UI thread.
                        view.setNodata(true);
                        view.notifyAdapter();

                    }

                }
            });
            thread.start();
        } catch (Exception e) {

            AppLogger.d(TAG, "Exception in processVoiceMailList: " + e);

        }

    }

    /**
     * Stores one voicemail, then decides how the list reload is triggered. Without a CRM lookup,
     * checkIfLastEntry runs at once. With a cached CRM contact, the row is updated and
     * checkIfLastEntry runs when that update finishes. A remote CRM search is started, and
     * checkIfLastEntry still runs at once.
     */
    private void insertAllVoiceMailsToDb(final VoiceMail voiceMail) {
        try {
            AppLogger.d(TAG, "In insertAllVoiceMailsToDb");
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // The database key is the message id. New ids are inserted. Known ids
                        // update only the name, id and read flag, so other stored fields such as
                        // CRM data stay in place.
                        if (dataRepository.getmessageIdifExistsinVoiceMailDb(voiceMail.getMessageId()) == null)
                            dataRepository.insertAllVoiceMail(voiceMail);
                        else
                            dataRepository.updateVoiceMailDb(voiceMail.getName(), voiceMail.getId(), voiceMail.getIsRead());
                    } catch (Exception e) {

                        AppLogger.d(TAG, "Exception while inserting voice mails to db: " + e);

                    }

                    // The CRM lookup runs only when logged in to CRM and the name is still a
                    // placeholder after the local directory step.
                    if (dataRepository.isCrmLoggedIn() && (voiceMail.getName() == null || voiceMail.getName().equalsIgnoreCase("Unavailable") || voiceMail.getName().equalsIgnoreCase("private number") || voiceMail.getName().equalsIgnoreCase("Anonymous") ||
                            voiceMail.getName().isEmpty() || (voiceMail.getNumber() != null && voiceMail.getNumber().equals(voiceMail.getName())))) {

                        if (voiceMail.getNumber() != null) {

                            AppLogger.d(TAG, "crmLookupNumber: " + voiceMail.getNumber());
                            String crmLookupNumber = replaceUnwantedCharacters(voiceMail.getNumber());

                            // Cached CRM contacts are checked first, with '%' followed by
                            // getLast6Digits of the cleaned number, which avoids a network search.
                            CrmContactLookup crmContactLookup = dataRepository.crmContactLookup("%" + getLast6Digits(crmLookupNumber));

                            if (crmContactLookup != null) {
                                updateCrmVoiceMailDb(crmContactLookup.getName(), crmContactLookup.getCrmId(), voiceMail.getId(), voiceMail.getIsRead());
                            } else {
                                // The remote search reports back through manageCrmSearchData and
                                // updateCrmVoiceMailDb, and that path calls checkIfLastEntry
                                // again. When this is the last entry, the list therefore reloads a
                                // second time and picks up the CRM name.
                                crmContactLookupRequest(crmLookupNumber, crmLookupNumber, voiceMail.getId(), voiceMail.getIsRead());
                                checkIfLastEntry(voiceMail.getMessageId(), lastVoiceMailEntryId);
                            }

                        } else {
                            checkIfLastEntry(voiceMail.getMessageId(), lastVoiceMailEntryId);
                        }

                    } else {
                        checkIfLastEntry(voiceMail.getMessageId(), lastVoiceMailEntryId);
                    }
                }
            });
            thread.run(); // in list order on the list's thread: the last entry's refresh must find the others stored
        } catch (Exception e) {

            AppLogger.d(TAG, "Exception in insertAllVoiceMailsToDb: " + e);

        }

    }

    /**
     * Writes a CRM name and crm id onto a voicemail row on a background thread. When the update
     * finishes, it runs the last-entry check so the view can reload. Database errors are logged,
     * and the check still runs.
     */
    private void updateCrmVoiceMailDb(String name, String userId, String voiceMailId, int isRead) {
        try {
            AppLogger.d(TAG, "In updateCrmVoiceMailDb");
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {

                        dataRepository.updateCrmVoiceMailDb(name, userId, voiceMailId, isRead);
                    } catch (Exception e) {
                        AppLogger.d(TAG, "Exception updateCrmVoiceMailDb: " + e);

                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    checkIfLastEntry(voiceMailId,lastVoiceMailEntryId);

                }

            }.execute();
        } catch (Exception e) {

            AppLogger.d(TAG, "Exception in updateCrmVoiceMailDb: " + e);

        }
    }

    @Override
    public void getAllVoiceMailsFromDb() {
        try {
            AppLogger.d(TAG, "Getting voice mails from db");
            new AsyncTask<Void, Void, List<VoiceMail>>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    view.showLoadingIndicator();
                }

                @Override
                protected List<VoiceMail> doInBackground(Void... voids) {
                    return dataRepository.getAllVoiceMailsFromDb();
                }

                @Override
                protected void onPostExecute(List<VoiceMail> allVoiceMailsDb) {
                    super.onPostExecute(allVoiceMailsDb);
                    // A null result from the repository throws on size(), and groupByDate is not
                    // reached.
                    voiceMailList = allVoiceMailsDb;
                    AppLogger.d(TAG, "Voice mail list size: " + voiceMailList.size());
                    groupByDate(voiceMailList);
                    view.hideLoadingIndicator();
                }
            }.execute();
        } catch (Exception e) {

            AppLogger.d(TAG, "Exception in getAllVoiceMailsFromDb: " + e);

        }

    }

    @Override
    public boolean checkVoiceMailContent(String messageId) {
        return readVoiceMailFromExternalStorage(messageId);
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            if (msg.what == MSG_UPDATE_SEEK_BAR) {

                // If the player or playingHolder is null, this throws, and the catch logs it. The
                // message is then not re-posted, which ends the loop.
                playingHolder.progressSb.setProgress(mediaPlayer.getCurrentPosition());
                uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 100);

                return true;
            } else if (msg.what == MSG_UPDATE_SEEK_TIME) {
                long time = mediaPlayer.getCurrentPosition();
                // Milliseconds become zero-padded minutes and seconds. For example, 75300 ms gives
                // 75 s, so minutes 1 and seconds 15, shown as "01:15". Minutes are not capped at
                // 59.
                long minutes = (time / 1000) / 60;
                long seconds = (time / 1000) % 60;

                String timeString = (minutes > 9 ? minutes + "" : "0" + minutes) + ":" +
                        (seconds > 9 ? seconds + "" : "0" + seconds);
                playingHolder.startTimeTv.setText(timeString);

                uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_TIME, 100);
            }
        } catch (Exception e) {

            AppLogger.d(TAG, "Exception in handleMessage: " + e);

        }
        return false;
    }

    /**
     * Must run before playback and before any row is bound as playing or idle, because those paths
     * post to and remove from uiUpdateHandler.
     */
    void initHandler() {
        AppLogger.d(TAG, "In initHandler");
        try {

            // -1 means no row is playing at the start, so no adapter position matches.
            playingPosition = -1.0;
            // Handler(Callback) binds to the calling thread's Looper, so this has to be called on
            // a thread that has one, normally the UI thread. Messages then arrive at this object's
            // handleMessage.
            uiUpdateHandler = new Handler(this);

        } catch (Exception e) {

            AppLogger.d(TAG, "Exception in initHandler: " + e);

        }
    }

    @Override
    public void groupByDate(List<VoiceMail> messageInfoList) {
        try {
            List<ViewItem> result = new ArrayList<>();
            Map<String, List<VoiceMail>> map = new HashMap<>();

            voiceMailList = messageInfoList;

            for (final VoiceMail voiceMail : voiceMailList) {
                // A VoiceMail with a null time throws here. The whole rebuild is then abandoned,
                // and the previous groupedList stays.
                final String date = AppConstants.sdfServerDate.format(voiceMail.getTime());
                if (map.containsKey(date)) {
                    List<VoiceMail> entriesBasedOnDate = map.get(date);
                    entriesBasedOnDate.add(voiceMail);
                } else {
                    List<VoiceMail> entriesBasedOnDate = new ArrayList<>();
                    entriesBasedOnDate.add(voiceMail);
                    map.put(date, entriesBasedOnDate);
                }

            }

            Set<String> keys = map.keySet();

            // Keys are ordered by string comparison in reverse, through a TreeSet copy, because
            // HashMap key order is unspecified.
            for (String key : new TreeSet<>(keys).descendingSet()) {

                DateItem dateItem = new DateItem();
                dateItem.setDate(key);
                result.add(dateItem);
                List<VoiceMail> entriesBasedOnDate = map.get(key);

                entriesBasedOnDate.sort(new VoiceMailSorter(false));

                for (final VoiceMail voiceMail : entriesBasedOnDate) {
                    VoiceMailItem voiceMailItem = new VoiceMailItem();
                    voiceMailItem.setVoiceMail(voiceMail);
                    result.add(voiceMailItem);
                }

            }

            // groupedList is swapped for a new list, never edited in place, and the adapter is
            // notified afterwards.
            groupedList = result;
            view.setNodata(groupedList.size() == 0);
            view.notifyAdapter();
        } catch (Exception e) {

            AppLogger.d(TAG, "Exception in groupByDate: " + e);

        }
    }

    @Override
    public int getItemViewType(int position) {
        return groupedList.get(position).getType();
    }

    /**
     * Searches the CRM by phone number with a SOAP request, retrying with shorter number endings
     * when nothing matches. replacedNumber stays the full number, while searchTxt gets shorter on
     * each retry. Results go to manageCrmSearchData with the voicemail's id and read flag.
     */
    private void crmContactLookupRequest(String replacedNumber, String searchTxt, String callId, int isRead) {
        try {

            AppLogger.d(TAG, "crmContactLookupRequest: searchedNumber: " + replacedNumber);

        // Nothing is sent without a CRM login, or for an "Unavailable" number, compared without
        // case.
        if (!dataRepository.isCrmLoggedIn() || searchTxt.equalsIgnoreCase("Unavailable")) {
            return;
        }

        // SIP addresses are reduced to the text between the first ':' and '@' and then cleaned, so
        // "sip:12345@host" searches "12345". Restricted or voicemail SIP addresses, and any
        // address that ends up empty, are skipped.
        if (searchTxt.contains("sip:")) {
            if (searchTxt.contains("sip:Restricted") || searchTxt.contains("sip:voicemail")) {
                return;
            }

            searchTxt = StringUtils.substringBetween(searchTxt, ":", "@");
            searchTxt = replaceUnwantedCharacters(searchTxt);
            if (searchTxt == null || searchTxt.isEmpty())
                return;
            replacedNumber = searchTxt;
        }

            AppLogger.d(TAG, "crmContactLookupRequest: modifiedSearchNumber: " + searchTxt);

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            String token;
            // A shortened search text differs from the full number and gets a leading '*'. The
            // first search uses the number as it is.
            if (!searchTxt.equals(replacedNumber)) {
                token = "*" + searchTxt;
            } else {
                token = searchTxt;
            }

            // The query always searches phone fields. The contacts flag adds both Contact and
            // Account results and the leads flag adds Lead, joined with " , ". With both flags the
            // order is Contact, Lead, Account. With neither flag the string ends after "RETURNING
            // ".
            String input = "FIND " + "{" + token + "}" + " IN Phone FIELDS RETURNING ";
            boolean includeInExistingList = false;

            if (dataRepository.isIncludeContacts()) {
                input = input + "Contact(Id, FirstName, LastName, Phone, MobilePhone, Email, AccountId)";
                includeInExistingList = true;
            }
            if (dataRepository.isIncludeLeads()) {
                if (includeInExistingList) {
                    input = input + " , ";
                }
                input = input + "Lead(Id, FirstName, LastName, Phone, Email, MobilePhone)";
                includeInExistingList = true;

            }
            if (dataRepository.isIncludeContacts()) {
                if (includeInExistingList) {
                    input = input + " , ";
                }
                input = input + "Account (Id, Name, Phone)";
            }


                // Builds a SOAP envelope with the CRM session id in the header and the query in
                // search/searchString. An exception while building is logged, and the request
                // still goes out with whatever text was written.
                serializer.setOutput(writer);
            serializer.startDocument("UTF-8", false);
            serializer.startTag("", "soap:Envelope");
            serializer.attribute("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
            serializer.attribute("", "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
            serializer.attribute("", "xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
            serializer.startTag("", "soap:Header");
            serializer.startTag("", "SessionHeader");
            serializer.attribute("", "xmlns", "urn:partner.soap.sforce.com");
            serializer.startTag("", "sessionId");
            serializer.text(dataRepository.getCrmLoginSessionId());
            serializer.endTag("", "sessionId");
            serializer.endTag("", "SessionHeader");
            serializer.endTag("", "soap:Header");
            serializer.startTag("", "soap:Body");
            serializer.startTag("", "search");
            serializer.attribute("", "xmlns", "urn:partner.soap.sforce.com");
            serializer.startTag("", "searchString");
            serializer.text(input);
            serializer.endTag("", "searchString");
            serializer.endTag("", "search");
            serializer.endTag("", "soap:Body");
            serializer.endTag("", "soap:Envelope");
            serializer.endDocument();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in crmContactLookupRequest input: " + e);
        }

            String url = dataRepository.getCrmServerAddress();
            AppLogger.d(TAG, "CLIENT --> SERVER CRM Contact Lookup Request: " + url);
        Map<String, String> parameters = new HashMap<>();
        parameters.put("url", url);
        Map<String, String> headers = new HashMap<>();
        // The SOAPAction header is sent as an empty quoted string, next to a UTF-8 XML content
        // type.
        headers.put("Content-type", "text/xml; charset=utf-8");
        headers.put("SOAPAction", "\"\"");
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/xml; charset=utf-8"), writer.toString());
        RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                .setRequestBody(requestBody)
                .setParamsMap(parameters)
                .setHeaderMap(headers)
                .build();

            // Effectively final copies so the anonymous callback can capture the parameters, which
            // were reassigned above.
            String finalReplacedNumber = replacedNumber;
            String finalSearchTxt = searchTxt;
        dataRepository.crmSearchRequest(requestPattern, new ResponseCallback<CRMSearchModel>(view) {
            @Override
            public void onSuccess(RequestInfo requestInfo, CRMSearchModel crmSearchModel) {

                // Any non-empty result list is resolved to a single record by manageCrmSearchData.
                if (crmSearchModel.getResult().getSearchRecordss() != null && crmSearchModel.getResult().getSearchRecordss().size() > 0) {
                    AppLogger.d(TAG, "CRM look up response size: " + crmSearchModel.getResult().getSearchRecordss().size());

                    manageCrmSearchData(crmSearchModel.getResult().getSearchRecordss(), finalReplacedNumber, finalSearchTxt, callId, isRead);

                } else {
                    // With no results, a search text longer than 8 characters retries with
                    // getLastDigits(text, 8), and one of exactly 8 retries with 7. After a
                    // 7-character search, or anything shorter, retrying stops. The full number is
                    // passed again each time, so manageCrmSearchData can tell which round matched.
                    if (finalSearchTxt.length() > 8) {
                        crmContactLookupRequest(finalReplacedNumber, getLastDigits(finalSearchTxt, 8), callId, isRead);
                    } else if (finalSearchTxt.length() > 7) {
                        crmContactLookupRequest(finalReplacedNumber, getLastDigits(finalSearchTxt, 7), callId, isRead);
                    }
                }
            }

            @Override
            public void onError(RequestInfo requestInfo, APIError apiError) {
                AppLogger.d(TAG, "CRM Contact Lookup Request onError: " + requestInfo.getResponseCode());

            }

            @Override
            public void onErrorCrm(RequestInfo requestInfo, ApiFault apiFault) {

                AppLogger.d(TAG, "CRM Contact Lookup Request onErrorCrm: " + apiFault.getFaultstring() + " responseCode: " + requestInfo.getResponseCode());
                // An expired-password fault gets its own alert from the view. Every other CRM
                // fault shows its fault string.
                if (apiFault.getFaultcode().equals("sf:INVALID_OPERATION_WITH_EXPIRED_PASSWORD")) {

                    view.showCrmPasswordExpiryAlert(apiFault);
                } else {
                    view.showError(apiFault.getFaultstring());

                }

            }

        });
    } catch (

    Exception e)

    {

        AppLogger.d(TAG, "Exception in crmContactLookupRequest:" + e);

    }

}

    /**
     * Picks one CRM record for a voicemail, caches it as a CrmContactLookup, and writes its name
     * and crm id onto the voicemail row. A single result, or several results from the full-number
     * search, take the first record. Several results from an 8- or 7-character search are narrowed
     * by findMatch. Several results at any other length are left unassigned.
     */
    private void manageCrmSearchData(List<searchRecords> searchRecordss, String replacedNumber, String searchedNumber, String callId, int isRead) {
        try {
            if (searchRecordss.size() == 1) {
                CrmContactLookup crmContactLookup = new CrmContactLookup();
                crmContactLookup.setId(searchRecordss.get(0).getCrmId());
                crmContactLookup.setCrmId(searchRecordss.get(0).getCrmId());
                if (searchRecordss.get(0).getName() != null) {
                    crmContactLookup.setName(searchRecordss.get(0).getName());
                } else {
                    // Records without a Name field get "FirstName LastName". Either part missing
                    // shows as the text "null".
                    crmContactLookup.setName(searchRecordss.get(0).getFirstName() + " " + searchRecordss.get(0).getLastName());
                }
                crmContactLookup.setNumber(replacedNumber);
                crmContactLookup.setType(searchRecordss.get(0).getType());
                if (searchRecordss.get(0).getAccountId() != null)
                    crmContactLookup.setAccountId(searchRecordss.get(0).getAccountId());

                insertAllCrmContactsToDb(crmContactLookup);
                updateCrmVoiceMailDb(crmContactLookup.getName(), crmContactLookup.getCrmId(), callId, isRead);

                AppLogger.d(TAG, "toCrmDb searchRecordss.size() == 1: " + crmContactLookup.getName() + " " + replacedNumber);

            } else {
                int searchedNumberLength = searchedNumber.length();
                // Equal lengths mean this result came from the first, full-number search, because
                // later rounds pass a shortened search text.
                if (searchedNumberLength == replacedNumber.length()) {
                    CrmContactLookup crmContactLookup = new CrmContactLookup();
                    crmContactLookup.setId(searchRecordss.get(0).getCrmId());
                    crmContactLookup.setCrmId(searchRecordss.get(0).getCrmId());
                    if (searchRecordss.get(0).getName() != null) {
                        crmContactLookup.setName(searchRecordss.get(0).getName());
                    } else {
                        crmContactLookup.setName(searchRecordss.get(0).getFirstName() + " " + searchRecordss.get(0).getLastName());
                    }
                    crmContactLookup.setNumber(replacedNumber);
                    crmContactLookup.setType(searchRecordss.get(0).getType());
                    if (searchRecordss.get(0).getAccountId() != null)
                        crmContactLookup.setAccountId(searchRecordss.get(0).getAccountId());

                    insertAllCrmContactsToDb(crmContactLookup);
                    updateCrmVoiceMailDb(crmContactLookup.getName(), crmContactLookup.getCrmId(), callId, isRead);

                    AppLogger.d(TAG, "toCrmDb searchedNumberLength == replacedNumberLength: " + crmContactLookup.getName() + " " + replacedNumber);

                } else if (searchedNumberLength == 8) {

                    // An 8-character search is narrowed by comparing 9, then 10, then 11 and
                    // finally 12 trailing digits of the full number against the records' phones.
                    findMatch(searchRecordss, replacedNumber, 9, 11, callId, isRead);

                } else if (searchedNumberLength == 7) {

                    // A 7-character search starts at 8 trailing digits and goes up to 11.
                    findMatch(searchRecordss, replacedNumber, 8, 10, callId, isRead);

                }
            }
        } catch (Exception e) {

            AppLogger.d(TAG, "Exception in manageCrmSearchData: " + e);

        }
    }

    /**
     * Keeps records whose mobile or phone number ends with the last i characters of
     * replacedNumber. Zero matches fall back to the first record of the whole list. One match
     * wins. Several matches retry with i + 1 while i <= max, so the last round is max + 1, which
     * takes the first remaining match. For example, with i=9 and max=11, the rounds are 9, 10, 11
     * and 12.
     */
    private void findMatch(List<searchRecords> searchRecordList, String replacedNumber, int i, int max, String callerId, int isRead) {
        try {
            List<searchRecords> tempSearchRecordList = new ArrayList<>();
            for (searchRecords searchRecords : searchRecordList) {
                // Matching uses String.endsWith on the raw phone text, so any formatting in a
                // stored phone value affects the comparison.
                if (((searchRecords.getMobilePhone() != null && searchRecords.getMobilePhone().endsWith(getLastDigits(replacedNumber, i))) || (searchRecords.getPhone() != null && searchRecords.getPhone().endsWith(getLastDigits(replacedNumber, i))))) {
                    tempSearchRecordList.add(searchRecords);
                }
            }
            // No record matches the longer ending, so the first record from the broader search is
            // used rather than leaving the voicemail unnamed.
            if (tempSearchRecordList.size() == 0) {

                CrmContactLookup crmContactLookup = new CrmContactLookup();
                crmContactLookup.setId(searchRecordList.get(0).getCrmId());
                crmContactLookup.setCrmId(searchRecordList.get(0).getCrmId());
                if (searchRecordList.get(0).getName() != null) {
                    crmContactLookup.setName(searchRecordList.get(0).getName());
                } else {
                    crmContactLookup.setName(searchRecordList.get(0).getFirstName() + " " + searchRecordList.get(0).getLastName());
                }
                crmContactLookup.setNumber(replacedNumber);
                crmContactLookup.setType(searchRecordList.get(0).getType());
                if (searchRecordList.get(0).getAccountId() != null)
                    crmContactLookup.setAccountId(searchRecordList.get(0).getAccountId());

                insertAllCrmContactsToDb(crmContactLookup);
                updateCrmVoiceMailDb(crmContactLookup.getName(), crmContactLookup.getCrmId(), callerId, isRead);

                AppLogger.d(TAG, "toCrmDb findMatch i=" + i + " max=" + max + "" + "tempSearchRecordList.size() == 0: " + crmContactLookup.getName() + " " + replacedNumber);

            } else if (tempSearchRecordList.size() == 1) {
                // A single record matches the ending, so it is cached and applied.
                CrmContactLookup crmContactLookup = new CrmContactLookup();
                crmContactLookup.setId(tempSearchRecordList.get(0).getCrmId());
                crmContactLookup.setCrmId(tempSearchRecordList.get(0).getCrmId());
                if (tempSearchRecordList.get(0).getName() != null) {
                    crmContactLookup.setName(tempSearchRecordList.get(0).getName());
                } else {
                    crmContactLookup.setName(tempSearchRecordList.get(0).getFirstName() + " " + tempSearchRecordList.get(0).getLastName());
                }
                crmContactLookup.setNumber(replacedNumber);
                crmContactLookup.setType(tempSearchRecordList.get(0).getType());
                if (tempSearchRecordList.get(0).getAccountId() != null)
                    crmContactLookup.setAccountId(tempSearchRecordList.get(0).getAccountId());

                insertAllCrmContactsToDb(crmContactLookup);
                updateCrmVoiceMailDb(crmContactLookup.getName(), crmContactLookup.getCrmId(), callerId, isRead);

                AppLogger.d(TAG, "toCrmDb findMatch i=" + i + " max=" + max + "" + "tempSearchRecordList.size() == 1: " + crmContactLookup.getName() + " " + replacedNumber);

            } else if (tempSearchRecordList.size() > 1) {
                // The ending is still ambiguous, so one more digit is compared until i has passed
                // max.
                if (i <= max) {
                    findMatch(searchRecordList, replacedNumber, i + 1, max, callerId, isRead);
                } else {
                    CrmContactLookup crmContactLookup = new CrmContactLookup();
                    crmContactLookup.setId(tempSearchRecordList.get(0).getCrmId());
                    crmContactLookup.setCrmId(tempSearchRecordList.get(0).getCrmId());
                    if (tempSearchRecordList.get(0).getName() != null) {
                        crmContactLookup.setName(tempSearchRecordList.get(0).getName());
                    } else {
                        crmContactLookup.setName(tempSearchRecordList.get(0).getFirstName() + " " + tempSearchRecordList.get(0).getLastName());
                    }
                    crmContactLookup.setNumber(replacedNumber);
                    crmContactLookup.setType(tempSearchRecordList.get(0).getType());
                    if (tempSearchRecordList.get(0).getAccountId() != null)
                        crmContactLookup.setAccountId(tempSearchRecordList.get(0).getAccountId());

                    insertAllCrmContactsToDb(crmContactLookup);

                    updateCrmVoiceMailDb(crmContactLookup.getName(), crmContactLookup.getCrmId(), callerId, isRead);

                    AppLogger.d(TAG, "toCrmDb findMatch i=" + i + " max=" + max + "" + " i > max tempSearchRecordList.size() == 1: " + crmContactLookup.getName() + " " + replacedNumber);

                }
            }
        } catch (Exception e) {

            AppLogger.d(TAG, "Exception in findMatch: " + e);

        }
    }

    /**
     * Caches a CRM contact on a background thread, so later voicemails from the same number can be
     * resolved by insertAllVoiceMailsToDb without a network search. Insert errors are only logged.
     */
    private void insertAllCrmContactsToDb(final CrmContactLookup crmContactLookup) {
        AppLogger.d(TAG, "In insertAllCrmContactsToDb");
        try {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        dataRepository.insertAllCrmContacts(crmContactLookup);
                    } catch (Exception e) {

                        AppLogger.d(TAG, "Exception while inserting crm contacts to db: " + e);

                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                }

            }.execute();
        } catch (Exception e) {

            AppLogger.d(TAG, "Exception in insertAllCrmContactsToDb: " + e);

        }
    }

    @Override
    public void addToPersonalDirectoryRequest(final String name, final String number) {
        try {
            view.showLoadingIndicator();
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", false);
                // The body is <Personal
                // xmlns=...><entry><name>…</name><number>…</number></entry></Personal>. A failure
                // while building is logged, and whatever was written is still sent.
                serializer.startTag("", "Personal");
                serializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");
                serializer.startTag("", "entry");
                serializer.startTag("", "name");
                serializer.text(name);
                serializer.endTag("", "name");
                serializer.startTag("", "number");
                serializer.text(number);
                serializer.endTag("", "number");
                serializer.endTag("", "entry");
                serializer.endTag("", "Personal");
                serializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Add to personal directory Request input:" + e);
            }
            String url = dataRepository.getRedirectedServerAddress() + "/" +
                    String.format("%s.xsi-actions/v2.0/user/%s/directories/personal", dataRepository.getXsiApplicationId(), getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Add to personal directory Request: " + url + " input: " + writer.toString());
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            // The body is posted as XML to <server>/<xsi application
            // id>.xsi-actions/v2.0/user/<user id>/directories/personal.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/xml;"), writer.toString());
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .setRequestBody(requestBody)
                    .build();
            dataRepository.addToPersonalDirectoryRequest(requestPattern, new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object activeBroadWorksAnyWhereRequestModel) {

                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Add to personal directory responseCode: " + requestInfo.getResponseCode());
                    if (requestInfo.getResponseCode() == 201) {
                        // This database update runs inside the response callback, not on a
                        // background task, before the directory row is inserted.
                        dataRepository.updateAllNamesforNumberVoiceMailDb(number, name);
                        insertPersonalDirectoryinDb(number, name);
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {

                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Add to personal directory: " + requestInfo.getResponseCode());
                    if (apiError.getSummary() != null) {
                        view.showError(apiError.getSummary());
                        AppLogger.d(TAG, "Add to personal directory onError summary: " + apiError.getSummary());
                    }
                }
            });

        } catch (Exception e) {

            AppLogger.d(TAG, "Exception in addToPersonalDirectoryRequest: " + e);

        }
    }

    /**
     * Writes a personal directory row on a background thread, with zeroed favourite, online and
     * call-status flags. Afterwards it reloads the voicemail list so names from the new entry
     * appear.
     */
    private void insertPersonalDirectoryinDb(final String number, final String name) {
        AppLogger.d(TAG, "In insertPersonalDirectoryinDb");
        try {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    Directories directories = new Directories();
                    directories.setType("personalDirectory");
                    directories.setFavourite(0);
                    directories.setOnline(0);
                    directories.setCallStatus(0);
                    directories.setName(name);
                    directories.setNumber(number);
                    // Number_c holds getValidatedNumber of the number, while number keeps the text
                    // exactly as entered.
                    directories.setNumber_c(getValidatedNumber(number));

                    dataRepository.insertAllDirectories(directories);

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    getAllVoiceMailsFromDb();
                }

            }.execute();
        } catch (Exception e) {

            AppLogger.d(TAG, "Exception in insertPersonalDirectoryinDb: " + e);

        }
    }

    @Override
    public void addCallLogToCrmRequest(final VoiceMail voiceMail, final String description, final boolean isHangUp) {
        try {
            view.showLoadingIndicator();

            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();

            try {
                String sessionId = dataRepository.getCrmLoginSessionId();
                String crmId = voiceMail.getCrmId();
                String status;
                if(isHangUp)
                    status = "Completed";
                else
                    status = "In Progress";

                Date dt = new Date();
                // The activity date comes from the device clock, formatted with the same server
                // date pattern used for grouping.
                String currentDate = AppConstants.sdfServerDate.format(dt);

                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", false);
                serializer.startTag("", "soap:Envelope");
                serializer.attribute("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                serializer.attribute("", "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
                serializer.attribute("", "xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
                serializer.startTag("", "soap:Header");
                serializer.startTag("", "SessionHeader");
                serializer.attribute("", "xmlns", "urn:partner.soap.sforce.com");
                serializer.startTag("", "sessionId");
                serializer.text(sessionId);
                serializer.endTag("", "sessionId");
                serializer.endTag("", "SessionHeader");
                serializer.endTag("", "soap:Header");
                serializer.startTag("", "soap:Body");
                serializer.startTag("", "create");
                serializer.attribute("", "xmlns", "urn:partner.soap.sforce.com");
                serializer.startTag("", "sObjects");
                serializer.startTag("", "type");
                serializer.attribute("", "xmlns", "urn:sobject.partner.soap.sforce.com");
                serializer.text("Task");
                serializer.endTag("", "type");
                serializer.startTag("", "Id");
                serializer.attribute("", "xsi:nil", "true");
                serializer.attribute("", "xmlns", "urn:sobject.partner.soap.sforce.com");
                serializer.endTag("", "Id");
                serializer.startTag("", "Subject");
                serializer.attribute("", "xmlns", "");
                serializer.text("Call");
                serializer.endTag("", "Subject");

                // The stored contact type decides the link fields. Account links only WhatId to
                // the crm id. Contact links WhoId to the crm id and WhatId to its stored account
                // id. Any other type links only WhoId. A null type throws, and the request goes
                // out with the partial body.
                String type = dataRepository.getContactTypeFromCrmIdDb(crmId);
                if (type.equals("Account")) {
                    serializer.startTag("", "WhatId");
                    serializer.attribute("", "xmlns", "");
                    serializer.text(crmId);
                    serializer.endTag("", "WhatId");
                } else if (type.equals("Contact")) {
                    String accountId = dataRepository.getAccountIdFromCrmIdDb(crmId);
                    serializer.startTag("", "WhoId");
                    serializer.attribute("", "xmlns", "");
                    serializer.text(crmId);
                    serializer.endTag("", "WhoId");
                    serializer.startTag("", "WhatId");
                    serializer.attribute("", "xmlns", "");
                    serializer.text(accountId);
                    serializer.endTag("", "WhatId");
                } else {
                    serializer.startTag("", "WhoId");
                    serializer.attribute("", "xmlns", "");
                    serializer.text(crmId);
                    serializer.endTag("", "WhoId");
                }

                serializer.startTag("", "Description");
                serializer.attribute("", "xmlns", "");
                serializer.text(description);
                serializer.endTag("", "Description");
                serializer.startTag("", "Status");
                serializer.attribute("", "xmlns", "");
                serializer.text(status);
                serializer.endTag("", "Status");
                serializer.startTag("", "ActivityDate");
                serializer.attribute("", "xmlns", "");
                serializer.text(currentDate);
                serializer.endTag("", "ActivityDate");
                serializer.endTag("", "sObjects");
                serializer.endTag("", "create");
                serializer.endTag("", "soap:Body");
                serializer.endTag("", "soap:Envelope");
                serializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in crmCallLogRequest String writer: " + e);
            }

            // Goes to the same CRM server address and with the same SOAP headers as the contact
            // search.
            String url = dataRepository.getCrmServerAddress();
            AppLogger.d(TAG, "CLIENT --> SERVER Crm Call Log Request: " + url);
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("Content-Type", "text/xml; charset=utf-8");
            headerMap.put("SOAPAction", "\"\"");
            RequestBody requestBody = RequestBody.create(MediaType.parse("text/xml; charset=utf-8"), writer.toString());
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setRequestBody(requestBody)
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .build();
            dataRepository.crmCallLogRequest(requestPattern, new ResponseCallback<CRMCallLogModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, CRMCallLogModel crmCallLogModel) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Call log added to crm");
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {

                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Crm Call Log Request onError: " + requestInfo.getResponseCode());

                }

                @Override
                public void onErrorCrm(RequestInfo requestInfo, ApiFault apiFault) {

                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "CRM CallLog Request onErrorCrm: " + apiFault.getFaultstring() + " responseCode: " + requestInfo.getResponseCode());
                    view.showMessage(apiFault.getFaultstring());

                }

            });
        } catch (Exception e) {

            AppLogger.d(TAG, "Exception in addCallLogToCrmRequest: " + e);

        }
    }

    @Override
    public VoiceMail getSwipedVoiceMail(int swipedPosition) {
        try {
            return ((VoiceMailItem) groupedList.get(swipedPosition)).getVoiceMail();
        } catch (Exception e) {

            AppLogger.d(TAG, "Exception in getSwipedVoiceMail: " + e);

        }
        return new VoiceMail();
    }

    /**
     * Same background call as clearAllFromDb. processVoiceMailList uses it on the first load to
     * mark all stored messages read, and no reload follows.
     */
    private void clearAllVoiceMailsasReadFromDb() {
        try {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    dataRepository.setAllVoiceMailAsReadInDb();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                }

            }.execute();
        } catch (Exception e) {

            AppLogger.d(TAG, "Exception clearAllVoiceMailsasReadFromDb: " + e);

        }
    }

    /**
     * Enables or disables the call icon and its layout together and tints the icon with the
     * primary colour when enabled or the tab colour when disabled.
     */
    private void setEnable(ImageView callIv, RelativeLayout callLayout, boolean b) {
        callIv.setEnabled(b);
        callLayout.setEnabled(b);
        callIv.setColorFilter(view.getAppCompatColorId(b ? R.color.colorPrimary : R.color.colorTab));
    }

    /**
     * Fires only for the entry whose message id equals the last id of the latest server list. It
     * asks the view, not this presenter, to reload from the database and recount unread messages.
     * A null messageId throws and is logged.
     */
    private void checkIfLastEntry(String messageId, String lastVoiceMailEntryId) {
        try {
            if (messageId.equals(lastVoiceMailEntryId)) {
                AppLogger.d(TAG, "LastEntryId reached. Fetching Db");
                view.getAllVoiceMailsFromDb();
                view.unreadVoiceMailCount();
            }
        } catch (Exception e) {

            AppLogger.d(TAG, "Exception in checkIfLastEntry: " + e);

        }
    }

}
