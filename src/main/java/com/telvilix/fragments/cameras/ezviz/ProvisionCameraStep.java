/*
 * Registers a camera from its scanned QR string and shows the user the outcome. attemptProvision,
 * or the manual-entry dialog, starts a ProvisionTask on a thread pool that is shared with the
 * follow-up calls. In the background the task registers the camera, queues settings calls on that
 * pool, and writes a device row and a camera row through the content resolver, returning 0 or an
 * error code. onPreExecute starts a cancelling watchdog and a progress animation. Both normal
 * completion and cancellation end in onCancelled, which sorts the code into an outcome and offers
 * a matching snackbar action. The QR string must be set through newInstance or setQrString before
 * the view is created, because onViewCreated splits it to get the serial.
 */
package com.telvilix.fragments.cameras.ezviz;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.telvilix.App;
import com.telvilix.R;
import com.telvilix.activities.DealerInfoActivity;
import com.telvilix.activities.SetupCameraActivity;
import com.telvilix.content.CamerasTable;
import com.telvilix.content.DevicesTable;
import com.telvilix.enums.helix.PushNoticeType;
import com.telvilix.network.remote.commands.AlulaRequest;
import com.telvilix.network.remote.commands.CameraRequest;
import com.telvilix.network.remote.handlers.AlulaResponse;
import com.telvilix.users.AccountUser;
import com.telvilix.util.AsyncTask;
import com.telvilix.util.CameraDiscovery;
import com.telvilix.util.CameraUtils;
import com.telvilix.util.HandledRunnable;
import com.telvilix.util.NotificationUtils;
import com.telvilix.widgets.StyledSnackbar;
import com.telvilix.workers.CameraHikDetailsWorker;
import com.telvilix.workers.NotificationRetrievalWorker;

import java.text.MessageFormat;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProvisionCameraStep extends Fragment {
    private static final String TAG = "ProvisionCameraStep";

    /**
     * Holds the snackbar currently shown for the task; each phase replaces it, and onCancelled and
     * onDestroy dismiss it.
     */
    private Snackbar mSnackbar;
    private AlertDialog mAlert;
    private AnimationDrawable mAnimDrawable;
    private ImageView mImageView;
    private Button mButton;
    /**
     * Non-null only while a task is running; attemptProvision uses it as a guard, and onCancelled
     * and mCancelRunner set it back to null so that a new task can start.
     */
    private ProvisionTask mProvisionTask;
    /**
     * Whitespace-separated tokens: the second is the serial and the optional third is the
     * verification code; manual entry rewrites this value.
     */
    private String mQrString;
    private String mSerial;
    private String mDeviceId;
    /**
     * Counts retries taken from the failure snackbar and is not reset here, so a fragment allows
     * two retries in all before it offers start-over instead.
     */
    private int mRetryCount;
    /**
     * One pool runs both the provisioning task and every follow-up settings call that the task
     * queues.
     */
    private final ThreadPoolExecutor mTaskExecutor = AsyncTask.newCachedThreadPool();
    /**
     * Cancels the running task and clears the reference; onPreExecute schedules it as a watchdog
     * and onDestroy runs it directly.
     */
    private final HandledRunnable mCancelRunner = new HandledRunnable() {
        @Override
        public void run() {
            if (mProvisionTask != null) {
                mProvisionTask.cancel(true);
                mProvisionTask = null;
            }
        }
    };

    /**
     * Starts a task only when connected and none is running; a second call while a task is active
     * does nothing.
     */
    private void attemptProvision() {
        if (App.isConnected()) {
            if (mProvisionTask == null) {
                mProvisionTask = new ProvisionTask(mTaskExecutor, mQrString);
                mProvisionTask.execute(true);
            }
        }
        else {
            Snackbar snackbar = StyledSnackbar.make(mImageView, R.string.not_connected_to_service, Snackbar.LENGTH_INDEFINITE);
            // The retry action calls this method again, so connectivity is checked anew on every
            // tap.
            snackbar.setAction(R.string.retry, v -> attemptProvision());
            snackbar.show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_provision_camera_step, container, false);
    }

    @Override
    public void onDestroy() {
        if (mAlert != null) {
            mAlert.dismiss();
            mAlert = null;
        }

        if (mSnackbar != null) {
            mSnackbar.dismiss();
            mSnackbar = null;
        }

        // shutdown stops new submissions, but settings calls that are already queued still run
        // after the fragment is gone. A provisioning task still running is cancelled, as the
        // watchdog would.
        mTaskExecutor.shutdown();
        // The scheduled watchdog is withdrawn first, then its body runs at once, so cancellation
        // does not wait for the timer.
        mCancelRunner.cancel();
        mCancelRunner.run();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mImageView = view.findViewById(R.id.provisioning);
        // Precondition: the QR string has at least two whitespace-separated tokens, or indexing
        // [1] throws.
        mSerial = mQrString.split("\\s+")[1];

        attemptProvision();
    }

    /**
     * Sets the QR string before any view exists, which onViewCreated depends on.
     */
    public static ProvisionCameraStep newInstance(@NonNull String qrString) {
        ProvisionCameraStep fragment = new ProvisionCameraStep();
        fragment.setQrString(qrString);
        return fragment;
    }

    private FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    /* package */
    void setQrString(@NonNull String qrString) {
        mQrString = qrString;
    }

    /**
     * Builds a non-cancelable dialog for typing the serial and verification code, and starts a new
     * task when Add is tapped.
     */
    private void showDataInputDialog(String qrString) {
        LayoutInflater inflater = LayoutInflater.from(getLifecycleActivity());
        @SuppressLint("InflateParams") View inputLayout = inflater.inflate(R.layout.dialog_add_camera_input, null);
        final TextInputEditText serialNumber = inputLayout.findViewById(R.id.serial_number);
        final TextInputEditText verifyCode = inputLayout.findViewById(R.id.verification_code);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not handling this.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Not handling this.
            }

            @Override
            public void afterTextChanged(Editable s) {
                // mButton is assigned in the show listener, so this watcher relies on the dialog
                // being shown before the user types; Add stays enabled only while both fields are
                // non-empty.
                mButton.setEnabled(!TextUtils.isEmpty(serialNumber.getText()) && !TextUtils.isEmpty(verifyCode.getText()));
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
        builder.setCancelable(false);
        builder.setTitle(R.string.dlg_manual_data_input_title);
        builder.setView(inputLayout);
        builder.setNegativeButton(android.R.string.cancel, null);
        // Prefills only from strings that contain one of these markers; for "alula SN1 CODE" the
        // fields get SN1 and CODE, and a two-token string fills only the serial.
        if (qrString.contains("ezviz") || qrString.contains("alula")) {
            String[] contents = qrString.split("\\s+");
            if (contents.length > 1) {
                serialNumber.setText(contents[1]);
            }

            if (contents.length > 2) {
                verifyCode.setText(contents[2]);
            }
        }

        serialNumber.addTextChangedListener(watcher);
        verifyCode.addTextChangedListener(watcher);

        builder.setPositiveButton(R.string.btn_add, (dialog, which) -> {
            // The carriage-return separators count as whitespace, so onViewCreated, the analytics
            // regex and showDataInputDialog split this string the same way as a scanned one.
            mQrString = MessageFormat.format("alula\r{0}\r{1}", serialNumber.getText().toString(), verifyCode.getText().toString());
            mSerial = serialNumber.getText().toString();
            // Because mQrString and mSerial are replaced first, later retries, the analytics value
            // and the device name all use the typed values.
            mProvisionTask = new ProvisionTask(mTaskExecutor, mQrString);
            mProvisionTask.execute(true);
        });

        mAlert = builder.create();

        mAlert.setOnShowListener(dialog -> {
            mButton = mAlert.getButton(DialogInterface.BUTTON_POSITIVE);
            mButton.setEnabled(!TextUtils.isEmpty(serialNumber.getText()) && !TextUtils.isEmpty(verifyCode.getText()));
        });

        mAlert.show();
    }

    /**
     * Background registration step; the Integer result is 0 on success, a server error code, or
     * null when the reply cannot be read.
     */
    private class ProvisionTask extends AsyncTask<Void, Void, Integer> {
        private final String mQrString;

        ProvisionTask(@NonNull ThreadPoolExecutor executor, @NonNull String qrString) {
            super(executor);
            mQrString = qrString;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // An empty reply gives null, which onCancelled treats as a failure.
            String response = CameraRequest.register(mQrString);
            if (TextUtils.isEmpty(response)) {
                return null;
            }

            try {
                JSONObject jResp = new JSONObject(response);
                JSONObject jSuccess = jResp.optJSONObject("result");
                if (jSuccess == null) {
                    JSONObject jError = jResp.optJSONObject("error");
                    if (jError == null) {
                        return null;
                    }

                    // An error object yields its data code, or -1 when the data has no code; both
                    // are sorted into the failure branches later.
                    JSONObject data = jError.optJSONObject("data");
                    return data.optInt("code", -1);
                }

                JSONObject data = jSuccess.optJSONObject("data");
                JSONObject vsData = jSuccess.optJSONObject("vsData");

                if (data == null) {
                    return null;
                }

                // The id is stored on the fragment so that the queued lambdas and the Next action
                // of the success snackbar can use it after this method returns.
                mDeviceId = vsData.optString("id");

                // These calls only run after being queued; their outcome never changes the
                // returned code.
                mTaskExecutor.execute(() -> {
                    CameraRequest.setTimezone(mDeviceId, TimeZone.getDefault().getID());
                    AlulaRequest.updateDeviceTimezone(mDeviceId, TimeZone.getDefault().getID());
                });

                mTaskExecutor.execute(() ->
                    CameraRequest.setTimeFormat(mDeviceId, 1)
                );

                mTaskExecutor.execute(() -> {
                    CameraRequest.enableMicrophone(mDeviceId, true);
                    CameraRequest.enableIRLight(mDeviceId, true);
                });

                mTaskExecutor.execute(() ->
                    AlulaRequest.renameDevice(mDeviceId, mSerial)
                );

                mTaskExecutor.execute(() ->
                        AlulaRequest.createNotification(mDeviceId, 0, null, PushNoticeType.CAMERAS));

                // A notification channel is created for the camera from its device id and serial;
                // doorbells also get a second one at maximum importance.
                NotificationUtils.createChannel(getString(R.string.notif_channel_group_id_video),
                        mDeviceId, mSerial, NotificationManager.IMPORTANCE_DEFAULT);

                boolean isDoorbell = false;
                String hardwareId = vsData.optString("hardwareId");
                if (CameraUtils.isDoorbell(hardwareId)) {
                    isDoorbell = true;

                    mTaskExecutor.execute(() ->
                            AlulaRequest.createNotification(mDeviceId, 0, null, PushNoticeType.DOORBELLS));

                    NotificationUtils.createChannel(getString(R.string.notif_channel_group_id_doorbell),
                            mDeviceId, mSerial, NotificationManager.IMPORTANCE_MAX);
                }

                // Device row, inserted at a URI with the device id appended; the camera row below
                // refers back to it through device_id_fkey.
                ContentValues cv = new ContentValues();
                cv.put("auto_cfg", 127);
                cv.put("program_id", 4096);
                cv.put("accessed", System.currentTimeMillis());
                cv.put("device_id", mDeviceId);
                cv.put("suspended", false);
                cv.put("timezone", TimeZone.getDefault().getID());
                cv.put("name", mSerial);

                ContentResolver resolver = getLifecycleActivity().getContentResolver();
                resolver.insert(Uri.withAppendedPath(DevicesTable.CONTENT_URI, mDeviceId), cv);

                // The same ContentValues object is cleared and reused, so no device columns leak
                // into the camera row.
                cv.clear();
                cv.put("alarm_sound_mode", 2);
                cv.put("device_id_fkey", mDeviceId);

                // The account id depends on the remote-config flag, and onCancelled reads the same
                // flag for analytics.
                if (FirebaseRemoteConfig.getInstance().getBoolean("migrate_cameras")) {
                    cv.put("accountId", "alula");
                }
                else {
                    cv.put("accountId", "ghs");
                }

                cv.put("brand", vsData.optString("brand"));
                cv.put("channel_number", vsData.optString("channelNo"));
                cv.put("detect_enabled", true);
                cv.put("detect_sensitivity", 3);
                cv.put("microphone", true);
                cv.put("ir_light", true);
                cv.put("alarm_sound_mode", 2);
                cv.put("hardware_id", hardwareId);
                cv.put("encrypted", vsData.optInt("isEncrypt") == 1);
                cv.put("key_code", vsData.optString("verificationCode"));
                cv.put("manuf", vsData.optString("manufacturer"));
                cv.put("online", true);
                cv.put("serial_number", mSerial);
                cv.put("timezone_id", TimeZone.getDefault().getID());
                cv.put("time_format", 1);
                cv.put("chime_duration", 5);
                cv.put("chime_mode", 3);
                cv.put("video_level", vsData.optInt("videoLevel"));

                // The setting that is sent to the camera and stored locally depends on the kind of
                // camera: newer doorbells get person detection from remote config, ALULA cams get
                // PIR range 2, other doorbells get a radial detection area, and non-doorbells get
                // motion sensitivity 3.
                if (isDoorbell) {
                    if (CameraUtils.isNewDoorbell(hardwareId)) {
                        final boolean enable = FirebaseRemoteConfig.getInstance().getBoolean("default_person_detection");
                        mTaskExecutor.execute(() ->
                                CameraRequest.enablePersonDetection(mDeviceId, enable)
                        );

                        cv.put("person_detect", enable);
                    }
                    else if (CameraUtils.isAlulaCam(hardwareId)) {
                        mTaskExecutor.execute(() ->
                                CameraRequest.adjustPirRange(mDeviceId, 2));

                        cv.put("pir_range", 2);
                    }
                    else {
                        // Three rows of four flags are sent, the first all 0 and the other two all
                        // 1; the stored detect_area string also has three entries.
                        JSONArray areaValues = new JSONArray();

                        JSONArray subElement = new JSONArray();
                        subElement.put(0).put(0).put(0).put(0);
                        areaValues.put(subElement);

                        subElement = new JSONArray();
                        subElement.put(1).put(1).put(1).put(1);
                        areaValues.put(subElement);

                        subElement = new JSONArray();
                        subElement.put(1).put(1).put(1).put(1);
                        areaValues.put(subElement);

                        mTaskExecutor.execute(() ->
                                CameraRequest.adjustRadialMotionDetectionArea(mDeviceId, areaValues));

                        cv.put("detect_area", "[0, 15, 15]");
                    }
                }
                else {
                    mTaskExecutor.execute(() ->
                        CameraRequest.adjustMotionSensitivity(mDeviceId, 3));

                    cv.put("detect_sensitivity", 3);
                }

                // Camera row inserted after the device row it refers to.
                resolver.insert(CamerasTable.CONTENT_URI, cv);

                // User associations are fetched on the pool only after both rows exist; a failure
                // there is printed and does not affect the result.
                mTaskExecutor.execute(() -> {
                    try {
                        AlulaResponse.handleAssociations(resolver, AlulaRequest.getDeviceUsers(mDeviceId));
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                });

                // Both workers are enqueued only on the success path.
                CameraHikDetailsWorker.enqueueWork();

                NotificationRetrievalWorker.enqueueWork();

                return 0;
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        /**
         * Handles both cancellation and, through onPostExecute, normal completion: it stops the
         * watchdog and animation, clears the task, logs analytics and picks one of five outcomes
         * by code.
         */
        @Override
        protected void onCancelled(final Integer code) {
            // A task cancelled in onDestroy reports back to a fragment that is gone.
            if (!isAdded()) {
                return;
            }

            // The analytics bundle carries the account id, the QR string cut to its first two
            // tokens (for example "alula SN1 CODE" becomes "alula SN1"), and the dealer and user
            // ids.
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
            Bundle bundle = new Bundle();
            if (FirebaseRemoteConfig.getInstance().getBoolean("migrate_cameras")) {
                bundle.putString("accountId", "alula");
            }
            else {
                bundle.putString("accountId", "ghs");
            }

            // The verification code, the string's third part, stays out of analytics.
            bundle.putString("qrCode", mQrString.replaceFirst("^(\\S+\\s+\\S+)\\s+\\S+", "$1"));

            AccountUser self = AccountUser.getSelf();
            bundle.putString("dealerId", self.getDealerId());
            bundle.putString("userId", self.getApiUserId());

            // Stops the watchdog so it cannot cancel a later task.
            mCancelRunner.cancel();
            // mAnimDrawable is the drawable that onPreExecute started for this task.
            mAnimDrawable.stop();
            if (mSnackbar != null) {
                mSnackbar.dismiss();
            }

            // Cleared so that attemptProvision or a retry can start a fresh task.
            mProvisionTask = null;

            // Failure bucket: null, -1, the listed codes, and anything above 20029; for example
            // 20030 lands here while 20029 counts as success.
            if (code == null || code == -1 || code == 20002 || code == 20003 ||
                    code == 20004 || code == 20005 || code == 20006 || code == 20009 ||
                    code == 20010 || code == 20011 || code == 20012 || code == 20014 ||
                    code == 20021 || code == 20023 || code > 20029) {
                bundle.putString("reason", "failed: " + code);
                analytics.logEvent("camera_provisioning_failed", bundle);
                mImageView.setImageResource(R.drawable.failure_provision);
                mSnackbar = StyledSnackbar.make(mImageView, R.string.provision_camera_failed, Snackbar.LENGTH_INDEFINITE);
                // With mRetryCount at 0 and then 1, two retries are offered; the third failure
                // offers start-over instead.
                if (mRetryCount < 2) {
                    mSnackbar.setAction(R.string.retry, v -> {
                        mRetryCount++;
                        mProvisionTask = new ProvisionTask(mTaskExecutor, mQrString);
                        mProvisionTask.execute(true);
                    });
                }
                else {
                    // Start-over restarts camera setup with the current QR string and finishes
                    // this activity.
                    mSnackbar.setAction(R.string.wifi_config_startover, v -> {
                        Intent intent = new Intent(getLifecycleActivity(), SetupCameraActivity.class);
                        intent.putExtra("qr_string", mQrString);

                        startActivity(intent);
                        getLifecycleActivity().finish();
                    });
                }

                mSnackbar.show();
            }
            else if (code == 400) {
                // Code 400 offers manual entry, prefilled from the current QR string.
                bundle.putString("reason", "invalid qr code");
                analytics.logEvent("camera_provisioning_failed", bundle);
                mImageView.setImageResource(R.drawable.failure_provision);
                mSnackbar = StyledSnackbar.make(mImageView, R.string.provision_camera_failed_invalid_qr, Snackbar.LENGTH_INDEFINITE);
                mSnackbar.setAction(R.string.manual_entry, v -> showDataInputDialog(mQrString));
                mSnackbar.show();
            }
            else if (code == 20013 || code == 20018 || code == 20022) {
                // Camera provisioned to other accounts
                bundle.putString("reason", "owned by another user");
                analytics.logEvent("camera_provisioning_failed", bundle);
                mImageView.setImageResource(R.drawable.failure_provision);
                mSnackbar = StyledSnackbar.make(mImageView, R.string.camera_provisioned_to_others, Snackbar.LENGTH_INDEFINITE);
                mSnackbar.setAction(R.string.contact_dealer, v -> {
                    startActivity(new Intent(getLifecycleActivity(), DealerInfoActivity.class));
                    getLifecycleActivity().finish();
                });

                mSnackbar.show();
            } else if (code == 0 || code == 20007 || code == 20008 || code == 20017 || code == 20020 || code == 20024 || code == 20029){
                // Success bucket: code 0 from this task, plus the listed server codes.
                analytics.logEvent("camera_provisioning_success", bundle);
                mImageView.setImageResource(R.drawable.camera_success);
                mSnackbar = StyledSnackbar.make(mImageView, R.string.provision_complete, Snackbar.LENGTH_INDEFINITE);
                mSnackbar.setAction(R.string.next_step, v -> {
                    NameCameraStep fragment = new NameCameraStep();
                    fragment.setDeviceId(mDeviceId);
                    // Replaces the detail pane with the naming step for mDeviceId and adds it to
                    // the back stack, so Back returns here.
                    getParentFragmentManager().beginTransaction().replace(R.id.content_detail, fragment,
                            "name_camera").addToBackStack("name_camera").commitAllowingStateLoss();
                });

                mSnackbar.show();

                CameraDiscovery discovery = CameraDiscovery.getInstance(getLifecycleActivity());
                // Starts camera discovery with 60000 as its argument.
                discovery.startDiscovery(60000);
            } else {
                // Any code not matched above, such as 20001, is logged as unknown; the image stays
                // on the stopped provisioning frame, and the retry and start-over rules match the
                // failure bucket.
                bundle.putString("reason", "unknown");
                analytics.logEvent("camera_provisioning_failed", bundle);
                mSnackbar = StyledSnackbar.make(mImageView, R.string.provision_camera_failed, Snackbar.LENGTH_INDEFINITE);
                if (mRetryCount < 2) {
                    mSnackbar.setAction(R.string.retry, v -> {
                        mRetryCount++;
                        mProvisionTask = new ProvisionTask(mTaskExecutor, mQrString);
                        mProvisionTask.execute(true);
                    });
                }
                else {
                    mSnackbar.setAction(R.string.wifi_config_startover, v -> {
                        Intent intent = new Intent(getLifecycleActivity(), SetupCameraActivity.class);
                        intent.putExtra("qr_string", mQrString);

                        startActivity(intent);
                        getLifecycleActivity().finish();
                    });
                }

                mSnackbar.show();
            }
        }

        /**
         * Routes completion through onCancelled, so both paths share one result handler.
         */
        @Override
        protected void onPostExecute(final Integer code) {
            onCancelled(code);
        }

        @Override
        protected void onPreExecute() {
            // Schedules mCancelRunner with 90000 as its argument, so a task that runs too long is
            // cancelled and reported through onCancelled with a failure code.
            mCancelRunner.executeSingular(90000);
            mImageView.setImageResource(R.drawable.provision);
            mAnimDrawable = (AnimationDrawable) mImageView.getDrawable();
            mAnimDrawable.start();

            // Shows an indefinite progress snackbar; onCancelled dismisses it before showing the
            // outcome.
            mSnackbar = StyledSnackbar.make(mImageView, R.string.provisioning_camera, Snackbar.LENGTH_INDEFINITE);
            mSnackbar.show();
        }
    }
}
