/*
 * Shows and edits the settings of one camera as a preference screen, and the same class also
 * serves each sub-screen by being created again with a preference root key. Two cursor loaders
 * read the device name and the camera row from the content provider, and onLoadFinished copies
 * those columns into whichever preferences the current screen inflated. User edits arrive in
 * onPreferenceChange or onPreferenceTreeClick. These start tasks on a per-fragment executor that
 * send the change through CameraRequest, AlulaRequest or EZGlobalSDK and write the new value back
 * to the provider on success. On failure the camera loader is restarted so the screen shows the
 * stored values again, and firmware and SD card progress are tracked by polling tasks that
 * schedule themselves again every 7.5 seconds while the fragment is visible.
 */
package com.telvilix.fragments.cameras.ezviz;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreference;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.labo.kaji.fragmentanimations.MoveAnimation;
import com.telvilix.App;
import com.telvilix.R;
import com.telvilix.activities.RadialMotionDetectAreaActivity;
import com.telvilix.activities.RectangularMotionDetectAreaActivity;
import com.telvilix.activities.SetupCameraActivity;
import com.telvilix.adapters.viewholders.CameraViewHolder;
import com.telvilix.content.CamerasTable;
import com.telvilix.content.DevicesTable;
import com.telvilix.content.NotificationsTable;
import com.telvilix.enums.helix.PushNoticeType;
import com.telvilix.fragments.panels.LegacyPanelFragment;
import com.telvilix.network.remote.commands.AlulaRequest;
import com.telvilix.network.remote.commands.CameraRequest;
import com.telvilix.users.AccountUser;
import com.telvilix.util.AsyncTask;
import com.telvilix.util.CameraUtils;
import com.telvilix.util.NotificationUtils;
import com.telvilix.widgets.RadioButtonPreference;
import com.telvilix.widgets.StyledSnackbar;
import com.telvilix.workers.NotificationRetrievalWorker;
import com.videogo.openapi.EZGlobalSDK;
import com.videogo.openapi.bean.EZDeviceVersion;
import com.videogo.openapi.bean.EZStorageStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

/**
 * One instance backs each screen level. The top level has no root key, and a sub-screen passes its
 * key as ARG_PREFERENCE_ROOT, so only that subtree of ezviz_camera_preferences is inflated and
 * each preference field whose key lies outside it stays null. The fragment is its own preference
 * change listener and its own loader callback.
 */
public class EzVizSettingsFragment extends PreferenceFragmentCompat implements
    Preference.OnPreferenceChangeListener, LoaderManager.LoaderCallbacks<Cursor>
{
  /**
   * Last confirmation dialog shown, for removal, format or firmware update; kept so onStop can
   * dismiss it.
   */
  private AlertDialog mAlert;
  private ActionBar mActionBar;
  private ContentResolver mResolver;
  /**
   * mOnline and mPrivacyStatus are copied from the online and sleep_mode columns in onLoadFinished
   * and gate most edits through checkOnlineAndNotPrivate. Both are false until the camera loader
   * first delivers a row.
   */
  private boolean mOnline;
  private boolean mPrivacyStatus;
  /**
   * True when CameraUtils.isDoorbell accepts the stored hardware id. It decides the visibility of
   * chime, doorbell push, PIR range and sensitivity, and which detection-area activity opens.
   */
  private boolean mIsDoorbell;
  /**
   * mVerifyCode and mBrand, together with mSerialNumber, form the string passed to
   * SetupCameraActivity from the Wi-Fi network entry.
   */
  private String mVerifyCode;
  private String mBrand;
  /**
   * Camera time zone id read from timezone_id. An empty value puts the orange dot on the timezone
   * and time settings titles.
   */
  private String mTimezoneId;
  /**
   * Provider row ids of the motion and doorbell notification entries found by getPushSetting.
   * While an id is empty, toggling its switch creates a new notification entry instead of enabling
   * an existing one.
   */
  private String mMotionPushId;
  private String mDoorbellPushId;
  /**
   * Root key given to onCreatePreferences. It is empty for the top screen, or otherwise the key of
   * the sub-screen this instance shows. It picks the action bar subtitle and the checks started in
   * onViewCreated.
   */
  private String mRootKey;
  private String mHardwareIdValue;
  /**
   * Upgrade description from the SDK's device version. It is appended to the firmware confirmation
   * message when not empty.
   */
  private String mFwUpdateDetails;
  private String mFirmwareValue;
  /**
   * SD card status: -1 while checking and 3 while formatting, and 1, 2 or 4 mark the card as
   * needing attention. monitorFormat writes it on its worker thread and reads it again in
   * onPostExecute.
   */
  private int mCardStatusValue;
  /**
   * Duration last read from chime_duration. It is sent again when only the chime mode changes.
   */
  private int mChimeDurationValue;

  /**
   * Length in milliseconds of the slide animation returned by onCreateAnimation.
   */
  private static final long DURATION = 200L;
  /**
   * Static and shared by all instances; onViewCreated sets its zone to GMT each time a view is
   * created.
   */
  private static final SimpleDateFormat sFormatter;
  /**
   * Filled once from TimeZone.getAvailableIDs and used as both the entries and the entry values of
   * the timezone list, so the value handed to setTimezone is a plain zone id string.
   */
  private static final String[] sTimezoneIds;
  /**
   * Each fragment has its own cached pool. onDestroy shuts it down, after which
   * monitorFirmwareUpdate stops scheduling work.
   */
  private final ThreadPoolExecutor mTaskExecutor = AsyncTask.newCachedThreadPool();
  private EditTextPreference mCameraName;
  private SwitchPreference mMicrophone;
  private SwitchPreference mStatusLight;
  private SwitchPreference mIRLight;
  private RadioButtonPreference mChimeMechanical;
  private RadioButtonPreference mChimeElectronic;
  private RadioButtonPreference mChimeNone;
  private SeekBarPreference mChimeDuration;
  private ListPreference mNotifSound;
  private SwitchPreference mMotionDetect;
  private SwitchPreference mMotionPush;
  private SwitchPreference mPersonDetect;
  private SwitchPreference mDoorbellPush;
  private ListPreference mPirRange;
  private SeekBarPreference mMotionSensitivity;
  private Preference mMotionDetectArea;
  private Preference mReboot;
  private Preference mTimeSettings;
  private Preference mStorageSettings;
  private Preference mCameraInfo;
  private Preference mCardStatus;
  private Preference mFormat;
  private SwitchPreference mPrivacy;
  private ListPreference mTimezone;
  private ListPreference mTimeFormat;
  private Preference mModel;
  private Preference mSN;
  private Preference mHardwareId;
  private Preference mFirmware;
  private SwitchPreference mAutoFirmware;
  private Preference mFirmwareUpdate;
  private PreferenceScreen mChimeMode;

  /**
   * Set through setDeviceId before the fragment is shown, or restored from saved state in
   * onCreate. It is the path segment appended to each provider URI and the id sent in the camera
   * and server requests.
   */
  protected String mDeviceId;
  /**
   * Passed to EZGlobalSDK calls and to the live-image lookup. It is given by setSerialNumber,
   * restored in onCreate, and overwritten from the camera row in onLoadFinished.
   */
  private String mSerialNumber;

  /**
   * Runs once when the class loads, so all instances share the same timezone id array and
   * formatter.
   */
  static
  {
    sTimezoneIds = TimeZone.getAvailableIDs();
    sFormatter = new SimpleDateFormat("H:mm", Locale.getDefault());
  }

  /**
   * Sends a chime mode with a duration and stores both columns on success. onPreferenceChange uses
   * 1 for mechanical, 2 for electronic and 3 for none; for example, checking the none radio with a
   * stored duration of 5 sends (3, 5).
   */
  private void adjustDoorbellChime(final int chimeMode, final int duration)
  {
    // Checked on the calling thread before any task exists. The same early return with a
    // no-network snackbar opens each of the other adjust, enable and set methods.
    if (!App.isConnected())
    {
      StyledSnackbar.make(getView(), R.string.toast_no_network, Snackbar.LENGTH_LONG).show();
      return;
    }
    new AsyncTask<Void, Void, Boolean>(mTaskExecutor) {
      @Override
      protected Boolean doInBackground(final Void... args)
      {
        // In demo mode the task reports success without contacting the camera or writing to the
        // provider, so the widget keeps the user's choice.
        if (App.sDemoMode)
          return true;

        // The provider row is updated only after the camera accepts the change, so the stored
        // columns follow the camera's confirmed state.
        final boolean success = CameraRequest.adjustDoorbellChime(mDeviceId, chimeMode, duration);
        if (success)
        {
          final ContentValues values = new ContentValues();
          values.put("chime_duration", duration);
          values.put("chime_mode", chimeMode);
          mResolver.update(Uri.withAppendedPath(CamerasTable.CONTENT_URI, mDeviceId), values, null, null);
        }
        return success;
      }

      @Override
      protected void onPostExecute(final Boolean success)
      {
        if (!success && isVisible())
        {
          StyledSnackbar.make(getView(), R.string.adjust_motion_sensitivity_failed, Snackbar.LENGTH_LONG).show();
          // Loader 1 re-reads the camera row, and onLoadFinished puts the preferences back to the
          // stored values, undoing the value the widget already accepted. The isVisible check
          // skips this once the fragment has left the screen.
          LoaderManager.getInstance(EzVizSettingsFragment.this).restartLoader(1, null, EzVizSettingsFragment.this);
        }
      }
    }.execute(true);
  }

  /**
   * Same request-then-store pattern as adjustDoorbellChime, writing detect_sensitivity; it
   * receives the seek bar's Integer value.
   */
  private void adjustMotionSensitivity(final int sensitivity)
  {
    if (!App.isConnected())
    {
      StyledSnackbar.make(getView(), R.string.toast_no_network, Snackbar.LENGTH_LONG).show();
      return;
    }
    new AsyncTask<Void, Void, Boolean>(mTaskExecutor) {
      @Override
      protected Boolean doInBackground(final Void... args)
      {
        if (App.sDemoMode)
          return true;

        final boolean success = CameraRequest.adjustMotionSensitivity(mDeviceId, sensitivity);
        if (success)
        {
          final ContentValues values = new ContentValues();
          values.put("detect_sensitivity", sensitivity);
          mResolver.update(Uri.withAppendedPath(CamerasTable.CONTENT_URI, mDeviceId), values, null, null);
        }
        return success;
      }

      @Override
      protected void onPostExecute(final Boolean success)
      {
        if (!success && isVisible())
        {
          StyledSnackbar.make(getView(), R.string.adjust_motion_sensitivity_failed, Snackbar.LENGTH_LONG).show();
          LoaderManager.getInstance(EzVizSettingsFragment.this).restartLoader(1, null, EzVizSettingsFragment.this);
        }
      }
    }.execute(true);
  }

  /**
   * Writes alarm_sound_mode. The value is the list entry value parsed to an int, and
   * onLoadFinished later uses it as an index into camera_sound_mode_entries.
   */
  private void adjustNotifSound(final int soundMode)
  {
    if (!App.isConnected())
    {
      StyledSnackbar.make(getView(), R.string.toast_no_network, Snackbar.LENGTH_LONG).show();
      return;
    }
    new AsyncTask<Void, Void, Boolean>(mTaskExecutor) {
      @Override
      protected Boolean doInBackground(final Void... args)
      {
        if (App.sDemoMode)
          return true;

        final boolean success = CameraRequest.adjustNotifSound(mDeviceId, soundMode);
        if (success)
        {
          final ContentValues values = new ContentValues();
          values.put("alarm_sound_mode", soundMode);
          mResolver.update(Uri.withAppendedPath(CamerasTable.CONTENT_URI, mDeviceId), values, null, null);
        }
        return success;
      }

      @Override
      protected void onPostExecute(final Boolean success)
      {
        if (!success && isVisible())
        {
          StyledSnackbar.make(getView(), R.string.adjust_motion_sensitivity_failed, Snackbar.LENGTH_LONG).show();
          LoaderManager.getInstance(EzVizSettingsFragment.this).restartLoader(1, null, EzVizSettingsFragment.this);
        }
      }
    }.execute(true);
  }

  /**
   * Writes pir_range after the camera accepts it. Stored values are 1-based, because
   * onLoadFinished reads pirRanges[pirRange - 1].
   */
  private void adjustPirRange(final int range)
  {
    if (!App.isConnected())
    {
      StyledSnackbar.make(getView(), R.string.toast_no_network, Snackbar.LENGTH_LONG).show();
      return;
    }
    new AsyncTask<Void, Void, Boolean>(mTaskExecutor) {
      @Override
      protected Boolean doInBackground(final Void... args)
      {
        if (App.sDemoMode)
          return true;

        final boolean success = CameraRequest.adjustPirRange(mDeviceId, range);
        if (success)
        {
          final ContentValues values = new ContentValues();
          values.put("pir_range", range);
          mResolver.update(Uri.withAppendedPath(CamerasTable.CONTENT_URI, mDeviceId), values, null, null);
        }
        return success;
      }

      @Override
      protected void onPostExecute(final Boolean success)
      {
        if (!success && isVisible())
        {
          StyledSnackbar.make(getView(), R.string.adjust_motion_pir_range_failed, Snackbar.LENGTH_LONG).show();
          LoaderManager.getInstance(EzVizSettingsFragment.this).restartLoader(1, null, EzVizSettingsFragment.this);
        }
      }
    }.execute(true);
  }

  /**
   * Asks EZGlobalSDK for the device version, stores the current version and the update flag in the
   * camera row, and shows the firmware update entry only when the SDK reports an upgrade is
   * needed.
   */
  private void checkForFirmwareUpdate()
  {
    if (!App.isConnected())
    {
      StyledSnackbar.make(getView(), R.string.toast_no_network, Snackbar.LENGTH_LONG).show();
      return;
    }
    new AsyncTask<Void, Void, Boolean>(mTaskExecutor) {
      @Override
      protected Boolean doInBackground(final Void... args)
      {
        // Demo mode returns false, so the update entry stays hidden.
        if (App.sDemoMode)
          return false;

        try
        {
          final EZDeviceVersion version = EZGlobalSDK.getInstance().getDeviceVersion(mSerialNumber);
          // A null version, like any exception below, yields false and leaves the stored firmware
          // columns as they were.
          if (version == null)
            return false;

          // Kept for showFirmwareUpdateConfirmDialog. It is written on the worker thread and read
          // later on the main thread.
          mFwUpdateDetails = version.getUpgradeDesc();
          final ContentValues values = new ContentValues();
          values.put("firmware_version", version.getCurrentVersion());
          values.put("update_available", version.getIsNeedUpgrade());
          mResolver.update(Uri.withAppendedPath(CamerasTable.CONTENT_URI, mDeviceId), values, null, null);

          // A device that is already upgrading starts progress polling from here.
          if (version.getIsUpgrading() == 1)
            monitorFirmwareUpdate();

          // Only 1 counts as an upgrade being needed; any other value hides the update entry.
          return version.getIsNeedUpgrade() == 1;
        }
        catch (final Exception e)
        {
          e.printStackTrace();
        }
        return false;
      }

      @Override
      protected void onPostExecute(final Boolean updateNeeded)
      {
        // mFirmwareUpdate is null outside the camera_info sub-screen, and is hidden by default in
        // onViewCreated.
        if (mFirmwareUpdate != null && isVisible())
          mFirmwareUpdate.setVisible(updateNeeded);
      }
    }.execute(true);
  }

  /**
   * Gate for edits and taps. Offline is checked first, so an offline camera in privacy mode shows
   * only the offline message. After a snackbar it returns false.
   */
  private boolean checkOnlineAndNotPrivate()
  {
    if (!mOnline)
    {
      StyledSnackbar.make(getView(), R.string.setting_not_available_offline, Snackbar.LENGTH_LONG).show();
      return false;
    }

    if (mPrivacyStatus)
    {
      StyledSnackbar.make(getView(), R.string.setting_not_available_privacy, Snackbar.LENGTH_LONG).show();
      return false;
    }
    return true;
  }

  /**
   * Called with false before onLoadFinished fills values and with true afterwards. Each listener
   * is cleared first and set again only when add is true. Preferences that are absent from the
   * current screen are null and skipped.
   */
  private void configureChangeListeners(final boolean add)
  {
    if (mCameraName != null)
    {
      mCameraName.setOnPreferenceChangeListener(null);
      if (add)
        mCameraName.setOnPreferenceChangeListener(this);
    }
    if (mMotionPush != null)
    {
      mMotionPush.setOnPreferenceChangeListener(null);
      if (add)
        mMotionPush.setOnPreferenceChangeListener(this);
    }
    if (mDoorbellPush != null)
    {
      mDoorbellPush.setOnPreferenceChangeListener(null);
      if (add)
        mDoorbellPush.setOnPreferenceChangeListener(this);
    }
    if (mMicrophone != null)
    {
      mMicrophone.setOnPreferenceChangeListener(null);
      if (add)
        mMicrophone.setOnPreferenceChangeListener(this);
    }
    if (mStatusLight != null)
    {
      mStatusLight.setOnPreferenceChangeListener(null);
      if (add)
        mStatusLight.setOnPreferenceChangeListener(this);
    }
    if (mIRLight != null)
    {
      mIRLight.setOnPreferenceChangeListener(null);
      if (add)
        mIRLight.setOnPreferenceChangeListener(this);
    }
    if (mChimeMechanical != null)
    {
      mChimeMechanical.setOnPreferenceChangeListener(null);
      if (add)
        mChimeMechanical.setOnPreferenceChangeListener(this);
    }
    if (mChimeElectronic != null)
    {
      mChimeElectronic.setOnPreferenceChangeListener(null);
      if (add)
        mChimeElectronic.setOnPreferenceChangeListener(this);
    }
    if (mChimeDuration != null)
    {
      mChimeDuration.setOnPreferenceChangeListener(null);
      if (add)
        mChimeDuration.setOnPreferenceChangeListener(this);
    }
    if (mChimeNone != null)
    {
      mChimeNone.setOnPreferenceChangeListener(null);
      if (add)
        mChimeNone.setOnPreferenceChangeListener(this);
    }
    if (mMotionDetect != null)
    {
      mMotionDetect.setOnPreferenceChangeListener(null);
      if (add)
        mMotionDetect.setOnPreferenceChangeListener(this);
    }
    if (mPersonDetect != null)
    {
      mPersonDetect.setOnPreferenceChangeListener(null);
      if (add)
        mPersonDetect.setOnPreferenceChangeListener(this);
    }
    if (mNotifSound != null)
    {
      mNotifSound.setOnPreferenceChangeListener(null);
      if (add)
        mNotifSound.setOnPreferenceChangeListener(this);
    }
    if (mMotionSensitivity != null)
    {
      mMotionSensitivity.setOnPreferenceChangeListener(null);
      if (add)
        mMotionSensitivity.setOnPreferenceChangeListener(this);
    }
    if (mTimezone != null)
    {
      mTimezone.setOnPreferenceChangeListener(null);
      if (add)
        mTimezone.setOnPreferenceChangeListener(this);
    }
    if (mTimeFormat != null)
    {
      mTimeFormat.setOnPreferenceChangeListener(null);
      if (add)
        mTimeFormat.setOnPreferenceChangeListener(this);
    }
    if (mPrivacy != null)
    {
      mPrivacy.setOnPreferenceChangeListener(null);
      if (add)
        mPrivacy.setOnPreferenceChangeListener(this);
    }
    if (mPirRange != null)
    {
      mPirRange.setOnPreferenceChangeListener(null);
      if (add)
        mPirRange.setOnPreferenceChangeListener(this);
    }
    if (mAutoFirmware != null)
    {
      mAutoFirmware.setOnPreferenceChangeListener(null);
      if (add)
        mAutoFirmware.setOnPreferenceChangeListener(this);
    }
  }

  /**
   * Writes ir_light after the camera accepts the new state.
   */
  private void enableIRLight(final boolean enable)
  {
    if (!App.isConnected())
    {
      StyledSnackbar.make(getView(), R.string.toast_no_network, Snackbar.LENGTH_LONG).show();
      return;
    }
    new AsyncTask<Void, Void, Boolean>(mTaskExecutor) {
      @Override
      protected Boolean doInBackground(final Void... args)
      {
        if (App.sDemoMode)
          return true;

        final boolean success = CameraRequest.enableIRLight(mDeviceId, enable);
        if (success)
        {
          final ContentValues values = new ContentValues();
          values.put("ir_light", enable);
          mResolver.update(Uri.withAppendedPath(CamerasTable.CONTENT_URI, mDeviceId), values, null, null);
        }
        return success;
      }

      @Override
      protected void onPostExecute(final Boolean success)
      {
        if (!success && isVisible())
        {
          StyledSnackbar.make(getView(), R.string.adjust_ir_light_failed, Snackbar.LENGTH_LONG).show();
          LoaderManager.getInstance(EzVizSettingsFragment.this).restartLoader(1, null, EzVizSettingsFragment.this);
        }
      }
    }.execute(true);
  }

  /**
   * Writes the microphone column after the camera accepts the new state.
   */
  private void enableMicroPhone(final boolean enable)
  {
    if (!App.isConnected())
    {
      StyledSnackbar.make(getView(), R.string.toast_no_network, Snackbar.LENGTH_LONG).show();
      return;
    }
    new AsyncTask<Void, Void, Boolean>(mTaskExecutor) {
      @Override
      protected Boolean doInBackground(final Void... args)
      {
        if (App.sDemoMode)
          return true;

        final boolean success = CameraRequest.enableMicrophone(mDeviceId, enable);
        if (success)
        {
          final ContentValues values = new ContentValues();
          values.put("microphone", enable);
          mResolver.update(Uri.withAppendedPath(CamerasTable.CONTENT_URI, mDeviceId), values, null, null);
        }
        return success;
      }

      @Override
      protected void onPostExecute(final Boolean success)
      {
        if (!success && isVisible())
        {
          StyledSnackbar.make(getView(), R.string.adjust_microphone_failed, Snackbar.LENGTH_LONG).show();
          LoaderManager.getInstance(EzVizSettingsFragment.this).restartLoader(1, null, EzVizSettingsFragment.this);
        }
      }
    }.execute(true);
  }

  /**
   * Writes detect_enabled after the camera accepts motion detection being turned on or off.
   */
  private void enableMotionDetection(final boolean enable)
  {
    if (!App.isConnected())
    {
      StyledSnackbar.make(getView(), R.string.toast_no_network, Snackbar.LENGTH_LONG).show();
      return;
    }
    new AsyncTask<Void, Void, Boolean>(mTaskExecutor) {
      @Override
      protected Boolean doInBackground(final Void... args)
      {
        if (App.sDemoMode)
          return true;

        final boolean success = CameraRequest.enableMotionDetection(mDeviceId, enable);
        if (success)
        {
          final ContentValues values = new ContentValues();
          values.put("detect_enabled", enable);
          mResolver.update(Uri.withAppendedPath(CamerasTable.CONTENT_URI, mDeviceId), values, null, null);
        }
        return success;
      }

      @Override
      protected void onPostExecute(final Boolean success)
      {
        if (!success && isVisible())
        {
          StyledSnackbar.make(getView(), R.string.adjust_motion_detect_failed, Snackbar.LENGTH_LONG).show();
          LoaderManager.getInstance(EzVizSettingsFragment.this).restartLoader(1, null, EzVizSettingsFragment.this);
        }
      }
    }.execute(true);
  }

  /**
   * Writes person_detect. The switch is shown only for hardware that CameraUtils.isNewDoorbell
   * accepts.
   */
  private void enablePersonDetection(final boolean enable)
  {
    if (!App.isConnected())
    {
      StyledSnackbar.make(getView(), R.string.toast_no_network, Snackbar.LENGTH_LONG).show();
      return;
    }
    new AsyncTask<Void, Void, Boolean>(mTaskExecutor) {
      @Override
      protected Boolean doInBackground(final Void... args)
      {
        if (App.sDemoMode)
          return true;

        final boolean success = CameraRequest.enablePersonDetection(mDeviceId, enable);
        if (success)
        {
          final ContentValues values = new ContentValues();
          values.put("person_detect", enable);
          mResolver.update(Uri.withAppendedPath(CamerasTable.CONTENT_URI, mDeviceId), values, null, null);
        }
        return success;
      }

      @Override
      protected void onPostExecute(final Boolean success)
      {
        if (!success && isVisible())
        {
          StyledSnackbar.make(getView(), R.string.adjust_person_detect_failed, Snackbar.LENGTH_LONG).show();
          LoaderManager.getInstance(EzVizSettingsFragment.this).restartLoader(1, null, EzVizSettingsFragment.this);
        }
      }
    }.execute(true);
  }

  /**
   * Writes sleep_mode, the column onLoadFinished reads into mPrivacyStatus. A successful change
   * therefore blocks or unblocks the other settings the next time the camera row is loaded.
   */
  private void enablePrivacyMode(final boolean enable)
  {
    if (!App.isConnected())
    {
      StyledSnackbar.make(getView(), R.string.toast_no_network, Snackbar.LENGTH_LONG).show();
      return;
    }
    new AsyncTask<Void, Void, Boolean>(mTaskExecutor) {
      @Override
      protected Boolean doInBackground(final Void... args)
      {
        if (App.sDemoMode)
          return true;

        final boolean success = CameraRequest.enablePrivacyMode(mDeviceId, enable);
        if (success)
        {
          final ContentValues values = new ContentValues();
          values.put("sleep_mode", enable);
          mResolver.update(Uri.withAppendedPath(CamerasTable.CONTENT_URI, mDeviceId), values, null, null);
        }
        return success;
      }

      @Override
      protected void onPostExecute(final Boolean success)
      {
        if (!success && isVisible())
        {
          StyledSnackbar.make(getView(), R.string.adjust_privacy_failed, Snackbar.LENGTH_LONG).show();
          LoaderManager.getInstance(EzVizSettingsFragment.this).restartLoader(1, null, EzVizSettingsFragment.this);
        }
      }
    }.execute(true);
  }

  /**
   * Writes status_light after the camera accepts the new state.
   */
  private void enableStatusLight(final boolean enable)
  {
    if (!App.isConnected())
    {
      StyledSnackbar.make(getView(), R.string.toast_no_network, Snackbar.LENGTH_LONG).show();
      return;
    }
    new AsyncTask<Void, Void, Boolean>(mTaskExecutor) {
      @Override
      protected Boolean doInBackground(final Void... args)
      {
        if (App.sDemoMode)
          return true;

        final boolean success = CameraRequest.enableStatusLight(mDeviceId, enable);
        if (success)
        {
          final ContentValues values = new ContentValues();
          values.put("status_light", enable);
          mResolver.update(Uri.withAppendedPath(CamerasTable.CONTENT_URI, mDeviceId), values, null, null);
        }
        return success;
      }

      @Override
      protected void onPostExecute(final Boolean success)
      {
        if (!success && isVisible())
        {
          StyledSnackbar.make(getView(), R.string.adjust_status_light_failed, Snackbar.LENGTH_LONG).show();
          LoaderManager.getInstance(EzVizSettingsFragment.this).restartLoader(1, null, EzVizSettingsFragment.this);
        }
      }
    }.execute(true);
  }

  /**
   * Starts a format through EZGlobalSDK. There is no demo branch here, because
   * onPreferenceTreeClick already refuses the format key in demo mode.
   */
  private void formatSDCard()
  {
    if (!App.isConnected())
    {
      StyledSnackbar.make(getView(), R.string.toast_no_network, Snackbar.LENGTH_LONG).show();
      return;
    }
    new AsyncTask<Void, Void, Boolean>(mTaskExecutor) {
      @Override
      protected Boolean doInBackground(final Void... args)
      {
        try
        {
          // Storage index 0 is passed; monitorFormat likewise reads only the first storage status.
          return (EZGlobalSDK.getInstance().formatStorage(mSerialNumber, 0));
        }
        catch (final Exception e)
        {
          e.printStackTrace();
        }
        return false;
      }

      @Override
      protected void onPostExecute(final Boolean success)
      {
        if (isVisible())
        {
          // A started format hands over to monitorFormat for polling. A refused one reloads the
          // camera row so the card status shows the stored value again.
          if (success)
            monitorFormat();
          else
          {
            StyledSnackbar.make(getView(), R.string.format_sdcard_failed, Snackbar.LENGTH_LONG).show();
            LoaderManager.getInstance(EzVizSettingsFragment.this).restartLoader(1, null, EzVizSettingsFragment.this);
          }
        }
      }
    }.execute(true);
  }

  /**
   * Finds the notification row for this device whose event_type ends with the type's endpoint and
   * caches its _id in mMotionPushId or mDoorbellPushId. It returns whether push_enabled is 1. With
   * no matching row or a null cursor it returns false and leaves the cached id unchanged.
   */
  private boolean getPushSetting(final PushNoticeType type)
  {
    boolean enabled = false;
    // The endpoint goes into a LIKE pattern with a leading %, so it matches event types that end
    // with it. The device id is bound as a selection argument.
    final Cursor c = mResolver.query(NotificationsTable.CONTENT_URI, new String[] { "_id", "push_enabled" },
        "device_id_fkey = ? AND event_type LIKE '%" + type.getEndpoint() + "'",
        new String[] { mDeviceId }, null);

    if (c != null)
    {
      // Only the first matching row is used.
      if (c.moveToFirst())
      {
        final String id = c.getString(c.getColumnIndex("_id"));
        // Any type other than CAMERAS is filed as the doorbell entry.
        if (type == PushNoticeType.CAMERAS)
          mMotionPushId = id;
        else
          mDoorbellPushId = id;

        enabled = (c.getInt(c.getColumnIndex("push_enabled")) == 1);
      }
      c.close();
    }
    return enabled;
  }

  /**
   * Polls update progress every 7.5 seconds. While the server reports status 0, it shows the
   * percentage in the firmware summary and schedules another poll. Any other status, or an
   * exception, ends polling and re-checks the version through checkForFirmwareUpdate.
   */
  private void monitorFirmwareUpdate()
  {
    // An update accepted after the screen is gone has no executor left to poll on.
    if (mTaskExecutor.isShutdown())
      return;

    new AsyncTask<Void, Integer, Boolean>(mTaskExecutor) {
      @Override
      protected Boolean doInBackground(final Void... args)
      {
        // The wait comes before the first read too, so the first percentage appears 7.5 seconds
        // after polling starts.
        SystemClock.sleep(7500);

        boolean isUpdating = false;
        try
        {
          final JSONObject json = CameraRequest.checkUpdateProgress(mDeviceId);
          // A missing status field defaults to 0 and counts as still updating, and a missing
          // progress field shows as 0%.
          isUpdating = (json.optInt("status", 0) == 0);

          if (isUpdating)
            publishProgress(json.optInt("progress", 0));
        }
        catch (final Exception e)
        {
          e.printStackTrace();
        }
        return isUpdating;
      }

      @Override
      protected void onPostExecute(final Boolean isUpdating)
      {
        // Once the fragment is hidden, neither another poll nor the final version check starts.
        if (isVisible())
        {
          if (isUpdating)
            monitorFirmwareUpdate();
          else
            checkForFirmwareUpdate();
        }
      }

      @Override
      protected void onProgressUpdate(final Integer... progress)
      {
        if (isVisible())
        {
          final int progressValue = progress[0];
          // Example: progress 42 gives the updating text followed by " 42%".
          final String updating = getString(R.string.updating) + " " + progressValue + "%";

          if (mFirmware != null)
            mFirmware.setSummary(updating);
        }
      }
    }.execute(true);
  }

  /**
   * Polls the SD card every 7.5 seconds after a format, or when the storage screen opens. It reads
   * the first storage status and stores it in sdcard_status. While the status is 3 it also reports
   * the format rate and schedules another poll.
   */
  private void monitorFormat()
  {
    new AsyncTask<Void, Integer, Void>(mTaskExecutor) {
      @Override
      protected Void doInBackground(final Void... args)
      {
        SystemClock.sleep(7500);
        try
        {
          final List<EZStorageStatus> statuses = EZGlobalSDK.getInstance().getStorageStatus(mSerialNumber);
          // 4 is kept when the SDK returns null, an empty list or a null first entry. An exception
          // from getStorageStatus skips both this reset and the provider write, leaving the field
          // as last set.
          mCardStatusValue = 4;
          if (statuses != null && statuses.size() > 0)
          {
            final EZStorageStatus status = statuses.get(0);
            if (status != null)
            {
              mCardStatusValue = status.getStatus();
              // status 3 means the card is still being formatted
              if (mCardStatusValue == 3)
                publishProgress(status.getFormatRate());
            }
          }

          final ContentValues values = new ContentValues();
          values.put("sdcard_status", mCardStatusValue);
          mResolver.update(Uri.withAppendedPath(CamerasTable.CONTENT_URI, mDeviceId), values, null, null);
        }
        catch (final Exception e)
        {
          e.printStackTrace();
        }
        return null;
      }

      @Override
      protected void onPostExecute(final Void result)
      {
        if (isVisible())
        {
          // The next poll starts only while the card is still formatting and the fragment is
          // visible.
          if (mCardStatusValue == 3)
            monitorFormat();

          if (mFormat != null)
          {
            // Format is enabled for statuses 0 to 2 and shown for 0 to 3, so -1 and 4 hide it. For
            // example, status 3 keeps it visible but disabled while formatting runs.
            mFormat.setEnabled((mCardStatusValue > -1 && mCardStatusValue < 3));
            mFormat.setVisible((mCardStatusValue > -1 && mCardStatusValue < 4));
          }
        }
      }

      @Override
      protected void onPreExecute()
      {
        // Hidden while a poll is pending; onPostExecute decides its visibility again from the new
        // status.
        if (mFormat != null)
          mFormat.setVisible(false);
      }

      @Override
      protected void onProgressUpdate(final Integer... progress)
      {
        if (!isVisible())
          return;

        // A rate of -1 shows the no-card text and disables the format entry. Any other rate shows
        // the formatting text with a percentage; for example, 30 appends " 30%".
        final int progressValue = progress[0];
        if (mFormat != null)
          mFormat.setEnabled((progressValue > -1));

        String formatting = null;
        if (progressValue == -1)
          formatting = getString(R.string.sdcard_not_installed);
        else
          formatting = getString(R.string.formatting) + " " + progressValue + "%";

        if (mCardStatus != null)
          mCardStatus.setSummary(formatting);
      }
    }.execute(true);
  }

  /**
   * Restores the device id and serial number, which are otherwise set only by the setters before
   * the fragment is added. It also enables the options menu that holds the remove action.
   */
  @Override
  public void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null)
    {
      if (savedInstanceState.containsKey("device_id"))
        mDeviceId = savedInstanceState.getString("device_id");

      if (savedInstanceState.containsKey("serial_number"))
        mSerialNumber = savedInstanceState.getString("serial_number");
    }
    setHasOptionsMenu(true);
  }

  /**
   * Every level slides for DURATION ms in the direction shared through LegacyPanelFragment;
   * transit and nextAnim are ignored.
   */
  @Override
  public Animation onCreateAnimation(final int transit, final boolean enter, final int nextAnim)
  {
    return MoveAnimation.create(LegacyPanelFragment.sNavAnimationDirection, enter, DURATION);
  }

  /**
   * Loader 0 reads only the name from the devices table, and any other id, in practice 1, reads
   * the whole camera row. Both depend on mDeviceId already being set.
   */
  @Override
  public Loader<Cursor> onCreateLoader(final int id, final Bundle args)
  {
    if (id == 0)
      return (new CursorLoader(getLifecycleActivity(), Uri.withAppendedPath(DevicesTable.CONTENT_URI, mDeviceId),
          new String[] { "name" }, null, null, null));
    else
      return (new CursorLoader(getLifecycleActivity(), Uri.withAppendedPath(CamerasTable.CONTENT_URI, mDeviceId), null, null, null, null));
  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
  {
    inflater.inflate(R.menu.camera_settings_menu, menu);
  }

  /**
   * rootKey is null for the top screen. For sub-screens it comes from the ARG_PREFERENCE_ROOT
   * argument set in onPreferenceTreeClick, and only that subtree is inflated.
   */
  @Override
  public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey)
  {
    setPreferencesFromResource(R.xml.ezviz_camera_preferences, rootKey);
    mRootKey = rootKey;
  }

  /**
   * Shutting down the executor refuses new tasks for the rest of the fragment's life.
   */
  @Override
  public void onDestroy()
  {
    mTaskExecutor.shutdown();
    super.onDestroy();
  }

  /**
   * Nothing to release, because no cursor reference is kept beyond onLoadFinished.
   */
  @Override
  public void onLoaderReset(final Loader<Cursor> loader)
  {
  }

  /**
   * Both loaders land here. Listeners are detached before the values are filled and attached again
   * at the end, even when the cursor is null or empty.
   */
  @Override
  public void onLoadFinished(final Loader<Cursor> loader, final Cursor c)
  {
    configureChangeListeners(false);
    if (loader.getId() == 0)
    {
      if (c != null && c.moveToFirst())
      {
        // The device name goes to the action bar title and to both the summary and the text of the
        // name field.
        final String name = c.getString(c.getColumnIndex("name"));
        ((AppCompatActivity)getLifecycleActivity()).getSupportActionBar().setTitle(name);

        if (mCameraName != null)
        {
          mCameraName.setSummary(name);
          mCameraName.setText(name);
        }
      }
    }
    else
    {
      if (c != null && c.moveToFirst())
      {
        // Flag columns are read as ints, and only 1 counts as true.
        mOnline = (c.getInt(c.getColumnIndex("online")) == 1);
        mPrivacyStatus = (c.getInt(c.getColumnIndex("sleep_mode")) == 1);
        mBrand = c.getString(c.getColumnIndex("brand"));
        mSerialNumber = c.getString(c.getColumnIndex("serial_number"));
        mVerifyCode = c.getString(c.getColumnIndex("key_code"));

        final boolean updateAvailable = (c.getInt(c.getColumnIndex("update_available")) == 1);
        mCardStatusValue = c.getInt(c.getColumnIndex("sdcard_status"));

        // Statuses 1, 2 and 4 put an orange dot on the storage, card status and format titles.
        final boolean cardNeedsAttention = (mCardStatusValue == 1 || mCardStatusValue == 2 || mCardStatusValue == 4);

        if (mMicrophone != null)
        {
          final boolean hasMic = (c.getInt(c.getColumnIndex("microphone")) == 1);
          mMicrophone.setChecked(hasMic);
        }

        if (mStatusLight != null)
        {
          final boolean hasStatusLight = (c.getInt(c.getColumnIndex("status_light")) == 1);
          mStatusLight.setChecked(hasStatusLight);
        }

        if (mIRLight != null)
        {
          final boolean hasIRLight = (c.getInt(c.getColumnIndex("ir_light")) == 1);
          mIRLight.setChecked(hasIRLight);
        }

        if (mNotifSound != null)
        {
          // The stored integer indexes the entry array directly, and its decimal string becomes
          // the list value.
          final int sound = c.getInt(c.getColumnIndex("alarm_sound_mode"));
          final String[] soundNames = getResources().getStringArray(R.array.camera_sound_mode_entries);

          mNotifSound.setSummary(soundNames[sound]);
          mNotifSound.setValue(String.valueOf(sound));
        }

        mHardwareIdValue = c.getString(c.getColumnIndex("hardware_id"));
        mFirmwareValue = c.getString(c.getColumnIndex("firmware_version"));
        // Computed before the motion, chime, push, PIR and sensitivity sections, which all depend
        // on it.
        mIsDoorbell = CameraUtils.isDoorbell(mHardwareIdValue);

        if (mMotionDetect != null)
        {
          // New doorbells use a different on-summary for motion detection.
          if (CameraUtils.isNewDoorbell(mHardwareIdValue))
            mMotionDetect.setSummaryOn(R.string.pref_camera_motion_detect_on_new_db);

          final boolean detectEnabled = (c.getInt(c.getColumnIndex("detect_enabled")) == 1);
          mMotionDetect.setChecked(detectEnabled);
        }

        if (mPersonDetect != null)
        {
          // Person detection appears only for new doorbells and is hidden otherwise.
          if (CameraUtils.isNewDoorbell(mHardwareIdValue))
          {
            mPersonDetect.setVisible(true);
            final boolean personDetectEnabled = (c.getInt(c.getColumnIndex("person_detect")) == 1);
            mPersonDetect.setChecked(personDetectEnabled);
          }
          else
            mPersonDetect.setVisible(false);
        }

        // chime_mode drives both the radio buttons and the summary of the chime sub-screen entry.
        final int chimeMode = c.getInt(c.getColumnIndex("chime_mode"));
        mChimeDurationValue = c.getInt(c.getColumnIndex("chime_duration"));

        if (mChimeMode != null)
        {
          mChimeMode.setVisible(mIsDoorbell);
          if (mIsDoorbell)
          {
            final String[] chimeModes = getResources().getStringArray(R.array.camera_chime_entries);
            // Electronic mode formats the duration into its own summary; for example, a stored
            // duration of 5 is filled into the electronic summary string. Other modes index
            // camera_chime_entries directly.
            if (chimeMode == 2)
            {
              final String electronicSummary = getString(R.string.pref_camera_chime_mode_electronic_summary, mChimeDurationValue);
              mChimeMode.setSummary(electronicSummary);
            }
            else
              mChimeMode.setSummary(chimeModes[chimeMode]);
          }
        }

        if (mChimeMechanical != null)
        {
          final boolean isMechanicalMode = (chimeMode == 1);
          mChimeMechanical.setChecked(isMechanicalMode);
        }

        if (mChimeElectronic != null)
        {
          final boolean isElectronicMode = (chimeMode == 2);
          mChimeElectronic.setChecked(isElectronicMode);
        }

        if (mChimeDuration != null)
        {
          mChimeDuration.setValue(mChimeDurationValue);
        }

        if (mChimeNone != null)
        {
          final boolean isNoneMode = (chimeMode == 3);
          mChimeNone.setChecked(isNoneMode);
        }

        // getPushSetting runs a provider query on the main thread and also refreshes the cached
        // motion notification id.
        if (mMotionPush != null)
        {
          mMotionPush.setVisible(true);
          final boolean pushEnabled = getPushSetting(PushNoticeType.CAMERAS);
          mMotionPush.setChecked(pushEnabled);
        }

        // The doorbell push switch is shown only for doorbells, but its setting and cached id are
        // read either way.
        if (mDoorbellPush != null)
        {
          mDoorbellPush.setVisible(mIsDoorbell);
          final boolean pushEnabled = getPushSetting(PushNoticeType.DOORBELLS);
          mDoorbellPush.setChecked(pushEnabled);
        }

        // Reboot, PIR range and doorbell sensitivity all require an Alula hardware id together
        // with custom firmware.
        final boolean isAlula = CameraUtils.isAlulaCam(mHardwareIdValue);
        final boolean hasCustomFw = CameraUtils.hasCustomFirmware(mFirmwareValue);
        if (mReboot != null)
        {
          mReboot.setVisible(isAlula && hasCustomFw);
        }

        if (mPirRange != null)
        {
          if (mIsDoorbell && isAlula && hasCustomFw)
          {
            final int pirRange = c.getInt(c.getColumnIndex("pir_range"));
            // Ranges are 1-based: a stored 2 shows pirRanges[1]. A stored 0 leaves the summary as
            // it was while still setting the value "0".
            if (pirRange > 0)
            {
              final String[] pirRanges = getResources().getStringArray(R.array.camera_pir_range_entries);
              mPirRange.setSummary(pirRanges[pirRange - 1]);
            }
            mPirRange.setValue(String.valueOf(pirRange));
            mPirRange.setVisible(true);
          }
          else
            mPirRange.setVisible(false);
        }

        if (mMotionSensitivity != null)
        {
          final int sensitivity = c.getInt(c.getColumnIndex("detect_sensitivity"));
          mMotionSensitivity.setValue(sensitivity);
          // Non-doorbells always show sensitivity; doorbells show it only with Alula hardware and
          // custom firmware.
          if (mIsDoorbell)
          {
            if (isAlula && hasCustomFw)
              mMotionSensitivity.setVisible(true);
            else
              mMotionSensitivity.setVisible(false);

          }
          else
            mMotionSensitivity.setVisible(true);
        }

        // The area editor is offered only when the hardware supports it and a live image for this
        // serial number is held in CameraViewHolder.sLiveImages.
        if (mMotionDetectArea != null)
          mMotionDetectArea.setVisible(CameraUtils.supportsDetectionArea(mHardwareIdValue) &&
              CameraViewHolder.sLiveImages.get(mSerialNumber) != null);

        if (mTimezone != null)
        {
          // The entries are set again on each load. The default value is the phone's own zone id.
          mTimezone.setEntries(sTimezoneIds);
          mTimezone.setEntryValues(sTimezoneIds);
          mTimezone.setDefaultValue(TimeZone.getDefault().getID());

          mTimezoneId = c.getString(c.getColumnIndex("timezone_id"));
          final SpannableString camTimezone = new SpannableString(getString(R.string.pref_camera_timezone) + "  ");

          // With no zone stored, the title's last space gets an orange dot and the summary asks
          // the user to set it. For example, a 9-character title plus two spaces is 11 characters
          // long, and the span covers index 10 to 11.
          if (TextUtils.isEmpty(mTimezoneId))
          {
            camTimezone.setSpan(new ImageSpan(getLifecycleActivity(), R.drawable.orange_circle_12dp,
                ImageSpan.ALIGN_BASELINE), camTimezone.length() - 1, camTimezone.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTimezone.setSummary(R.string.tap_here_to_set);
          }
          else
          {
            final TimeZone timezone = TimeZone.getTimeZone(mTimezoneId);
            // The display name uses the daylight form only when the zone observes daylight time
            // and it is in effect right now.
            final boolean isDaylightTime = (timezone.useDaylightTime() && timezone.inDaylightTime(new Date()));

            mTimezone.setSummary(timezone.getDisplayName(isDaylightTime, TimeZone.LONG));
            mTimezone.setValue(mTimezoneId);
          }
          mTimezone.setTitle(camTimezone);
        }

        if (mTimeFormat != null)
        {
          // time_format is an index into camera_time_format_entries and also the list value, as a
          // string.
          final int timeFormat = c.getInt(c.getColumnIndex("time_format"));
          final String[] formats = getResources().getStringArray(R.array.camera_time_format_entries);

          mTimeFormat.setSummary(formats[timeFormat]);
          mTimeFormat.setValue(String.valueOf(timeFormat));
        }

        if (mTimeSettings != null)
        {
          // Same dot rule as the timezone title, shown on the parent time settings entry.
          final SpannableString timeSettings = new SpannableString(getString(R.string.pref_camera_time_settings_title) + "  ");
          if (TextUtils.isEmpty(mTimezoneId))
            timeSettings.setSpan(new ImageSpan(getLifecycleActivity(), R.drawable.orange_circle_12dp,
                ImageSpan.ALIGN_BASELINE), timeSettings.length() - 1, timeSettings.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

          mTimeSettings.setTitle(timeSettings);
        }

        if (mStorageSettings != null)
        {
          final SpannableString storageSettings = new SpannableString(getString(R.string.pref_camera_storage_settings_title) + "  ");
          if (cardNeedsAttention)
            storageSettings.setSpan(new ImageSpan(getLifecycleActivity(), R.drawable.orange_circle_12dp,
                ImageSpan.ALIGN_BASELINE), storageSettings.length() - 1, storageSettings.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

          mStorageSettings.setTitle(storageSettings);
        }

        if (mCameraInfo != null)
        {
          final SpannableString cameraInfo = new SpannableString(getString(R.string.pref_camera_info_title) + "  ");
          if (updateAvailable)
            cameraInfo.setSpan(new ImageSpan(getLifecycleActivity(), R.drawable.orange_circle_12dp,
                ImageSpan.ALIGN_BASELINE), cameraInfo.length() - 1, cameraInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

          mCameraInfo.setTitle(cameraInfo);
        }

        if (mCardStatus != null)
        {
          // -1 shows the checking text, and 3 keeps whatever summary monitorFormat's progress last
          // set. Other values index camera_sdcard_status.
          if (mCardStatusValue == -1)
            mCardStatus.setSummary(R.string.checking_sdcard);
          else if (mCardStatusValue != 3)
          {
            final String[] sdcardStatuses = getResources().getStringArray(R.array.camera_sdcard_status);
            mCardStatus.setSummary(sdcardStatuses[mCardStatusValue]);
          }
          final SpannableString cardStatus = new SpannableString(getString(R.string.pref_camera_card_status) + "  ");
          if (cardNeedsAttention)
            cardStatus.setSpan(new ImageSpan(getLifecycleActivity(), R.drawable.orange_circle_12dp,
                ImageSpan.ALIGN_BASELINE), cardStatus.length() - 1, cardStatus.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

          mCardStatus.setTitle(cardStatus);
        }

        if (mFormat != null)
        {
          // Uses the same enable rule, statuses 0 to 2, as monitorFormat.
          mFormat.setEnabled((mCardStatusValue > -1 && mCardStatusValue < 3));

          final SpannableString format = new SpannableString(getString(R.string.pref_camera_format_card) + "  ");
          if (cardNeedsAttention)
            format.setSpan(new ImageSpan(getLifecycleActivity(), R.drawable.orange_circle_12dp,
                ImageSpan.ALIGN_BASELINE), format.length() - 1, format.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

          mFormat.setTitle(format);
        }

        if (mPrivacy != null)
        {
          mPrivacy.setChecked(mPrivacyStatus);
          // Privacy mode is offered only for cameras that are not doorbells.
          mPrivacy.setVisible(!CameraUtils.isDoorbell(mHardwareIdValue));
        }

        if (mModel != null)
          mModel.setSummary(c.getString(c.getColumnIndex("model")));

        if (mSN != null)
          mSN.setSummary(mSerialNumber);

        if (mHardwareId != null)
        {
          // The hardware id row is hidden when the column is empty.
          mHardwareId.setVisible(!TextUtils.isEmpty(mHardwareIdValue));
          mHardwareId.setSummary(mHardwareIdValue);
        }

        if (mFirmware != null)
          mFirmware.setSummary(mFirmwareValue);

        if (mFirmwareUpdate != null)
        {
          final SpannableString update = new SpannableString(getString(R.string.pref_camera_firmware_update_title) + "  ");
          if (updateAvailable)
            update.setSpan(new ImageSpan(getLifecycleActivity(), R.drawable.orange_circle_12dp,
                ImageSpan.ALIGN_BASELINE), update.length() - 1, update.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

          mFirmwareUpdate.setTitle(update);
        }

        if (mAutoFirmware != null)
        {
          final boolean autoUpdate = (c.getInt(c.getColumnIndex("auto_update")) == 1);
          mAutoFirmware.setChecked(autoUpdate);
        }
      }
    }
    // Reattached whatever the loader id or cursor contents.
    configureChangeListeners(true);
  }

  /**
   * Removing a camera goes through a confirmation dialog, and demo mode refuses it with a
   * snackbar. Other items fall through to the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(final MenuItem item)
  {
    if (item.getItemId() == R.id.remove_camera)
    {
      if (App.sDemoMode)
      {
        StyledSnackbar.make(getView(), R.string.toast_not_available_in_demo, Snackbar.LENGTH_LONG).show();
        return true;
      }
      showDeleteConfirmDialog();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Routes a changed preference to its request by key. Returning true lets the widget take the new
   * value before the request finishes, and a failed request later reloads the stored value. False
   * is returned only from the gate check and keeps the old value.
   */
  @Override
  public boolean onPreferenceChange(final Preference p, final Object newValue)
  {
    final String key = p.getKey();
    // Privacy is exempt from the gate so it can still be switched off while the camera is private.
    if (!key.equals("camera_privacy"))
      if (!checkOnlineAndNotPrivate())
        return false;

    if (key.equals("camera_name"))
      renameCamera((String)newValue);
    else if (key.equals("camera_microphone"))
      enableMicroPhone((Boolean)newValue);
    else if (key.equals("status_light"))
      enableStatusLight((Boolean)newValue);
    else if (key.equals("ir_light"))
      enableIRLight((Boolean)newValue);
    else if (key.equals("chime_mechanical"))
    {
      // The three chime radios act as a group: checking one clears the other two and sends its
      // mode, while unchecking sends nothing.
      if ((Boolean)newValue)
      {
        mChimeElectronic.setChecked(false);
        mChimeNone.setChecked(false);
        adjustDoorbellChime(1, mChimeDurationValue);
      }
    }
    else if (key.equals("chime_electronic"))
    {
      if ((Boolean)newValue)
      {
        mChimeMechanical.setChecked(false);
        mChimeNone.setChecked(false);
        adjustDoorbellChime(2, mChimeDurationValue);
      }
    }
    else if (key.equals("chime_electronic_duration"))
    {
      // Moving the duration slider also selects electronic mode, because it always sends mode 2.
      // For example, sliding to 8 sends (2, 8).
      adjustDoorbellChime(2, (Integer)newValue);
    }
    else if (key.equals("chime_none"))
    {
      if ((Boolean)newValue)
      {
        mChimeMechanical.setChecked(false);
        mChimeElectronic.setChecked(false);
        adjustDoorbellChime(3, mChimeDurationValue);
      }
    }
    else if (key.equals("motion_detect"))
      enableMotionDetection((Boolean)newValue);
    else if (key.equals("person_detect"))
      enablePersonDetection((Boolean)newValue);
    else if (key.equals("notification_sound"))
      adjustNotifSound(Integer.parseInt((String)newValue));
    else if (key.equals("motion_detection_sensitivity"))
      adjustMotionSensitivity((Integer)newValue);
    else if (key.equals("pir_range"))
      adjustPirRange(Integer.parseInt((String)newValue));
    else if (key.equals("camera_privacy"))
      enablePrivacyMode((Boolean)newValue);
    else if (key.equals("timezone"))
      setTimezone((String)newValue);
    else if (key.equals("time_format"))
      setTimeFormat(Integer.parseInt((String)newValue));
    else if (key.equals("auto_update"))
    {
      // Auto update is written to the provider on the main thread and is not sent to the camera.
      final ContentValues values = new ContentValues();
      values.put("auto_update", (Boolean)newValue);
      mResolver.update(Uri.withAppendedPath(CamerasTable.CONTENT_URI, mDeviceId), values, null, null);
    }
    else if (key.equals("motion_push"))
    {
      final boolean enable = (Boolean)newValue;
      // With no cached row id a new notification entry is created, and the switch value is not
      // passed. Otherwise the existing entry is enabled or disabled.
      if (TextUtils.isEmpty(mMotionPushId))
        mTaskExecutor.execute(() -> AlulaRequest.createNotification(mDeviceId, 0, null, PushNoticeType.CAMERAS));
      else
        mTaskExecutor.execute(() -> AlulaRequest.enableNotification(mMotionPushId, enable, PushNoticeType.CAMERAS));

      // Queued immediately after the request is handed to the executor, without waiting for it to
      // finish.
      NotificationRetrievalWorker.enqueueWork();
    }
    else if (key.equals("doorbell_push"))
    {
      final boolean enable = (Boolean)newValue;
      if (TextUtils.isEmpty(mDoorbellPushId))
        mTaskExecutor.execute(() -> AlulaRequest.createNotification(mDeviceId, 0, null, PushNoticeType.DOORBELLS));
      else
        mTaskExecutor.execute(() -> AlulaRequest.enableNotification(mDoorbellPushId, enable, PushNoticeType.DOORBELLS));

      NotificationRetrievalWorker.enqueueWork();
    }
    return true;
  }

  /**
   * Handles taps by key. Keys in the first list skip the gate, and all other taps are consumed,
   * returning true, while the camera is offline or private.
   */
  @Override
  public boolean onPreferenceTreeClick(final Preference p)
  {
    final String key = p.getKey();
    if (key.equals("motion_detection_settings") || key.equals("notification_sound") ||
        key.equals("time_settings") || key.equals("camera_info") || key.equals("timezone") ||
        key.equals("time_format") || key.equals("pir_range") || key.equals("model_name") ||
        key.equals("serial_number") || key.equals("hardware_id") || key.equals("firmware_version") ||
        key.equals("camera_name") || key.equals("camera_privacy"))
    {
    }
    else if (!checkOnlineAndNotPrivate())
      return true;

    // Demo mode refuses storage, Wi-Fi, format and firmware update.
    if (App.sDemoMode && (key.equals("storage_settings") || key.equals("wifi_network") ||
        key.equals("format") || key.equals("firmware_update")))
    {
      StyledSnackbar.make(getView(), R.string.toast_not_available_in_demo, Snackbar.LENGTH_LONG).show();
      return true;
    }

    if (key.equals("wifi_network"))
    {
      final Intent intent = new Intent(getLifecycleActivity(), SetupCameraActivity.class);
      // Brand, serial number and verify code are joined with carriage returns; for example, "B",
      // "S1" and "K" give "B\rS1\rK". do_provision is false.
      intent.putExtra("qr_string", mBrand + "\r" + mSerialNumber + "\r" + mVerifyCode);
      intent.putExtra("do_provision", false);
      startActivity(intent);
    }
    else if (key.equals("reboot"))
      rebootCamera();
    else if (key.equals("motion_detection_settings") || key.equals("time_settings") ||
        key.equals("storage_settings") || key.equals("camera_info") || key.equals("chime_mode_settings") ||
        key.equals("push_notification_settings"))
    {
      // A sub-screen is a new instance of this class given the same ids and the tapped key as its
      // preference root, so onCreatePreferences inflates only that subtree.
      final EzVizSettingsFragment subFragment = new EzVizSettingsFragment();
      subFragment.setDeviceId(mDeviceId);
      subFragment.setSerialNumber(mSerialNumber);

      final Bundle args = new Bundle();
      args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, key);
      subFragment.setArguments(args);

      final FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
      transaction.replace(R.id.content_detail, subFragment, key);
      // Added to the back stack under the key so Back returns to the parent level. Returning true
      // stops the default handling of the tap.
      transaction.addToBackStack(key);
      transaction.commit();

      return true;
    }
    else if (key.equals("motion_detection_area"))
    {
      if (!checkOnlineAndNotPrivate())
        return true;

      Intent intent = null;
      // Non-doorbells, Alula doorbells with custom firmware and new doorbells get the rectangular
      // editor; any other doorbell gets the radial one.
      if (mIsDoorbell)
      {
        if ((CameraUtils.isAlulaCam(mHardwareIdValue) && CameraUtils.hasCustomFirmware(mFirmwareValue)) ||
            CameraUtils.isNewDoorbell(mHardwareIdValue))
          intent = new Intent(getLifecycleActivity(), RectangularMotionDetectAreaActivity.class);
        else
          intent = new Intent(getLifecycleActivity(), RadialMotionDetectAreaActivity.class);
      }
      else
        intent = new Intent(getLifecycleActivity(), RectangularMotionDetectAreaActivity.class);

      intent.putExtra("EXTRA_DEVICE_ID", mDeviceId);
      intent.putExtra("hardwareId", mHardwareIdValue);
      intent.putExtra("serial", mSerialNumber);
      startActivity(intent);
    }
    else if (key.equals("format"))
      showFormatConfirmDialog();
    else if (key.equals("firmware_update"))
      showFirmwareUpdateConfirmDialog();

    // False lets the library run its default handling, such as opening list and text dialogs.
    return false;
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // The top level shows the generic settings subtitle, and a sub-screen shows the title of its
    // root preference.
    if (TextUtils.isEmpty(mRootKey))
      mActionBar.setSubtitle(R.string.action_settings);
    else
    {
      final Preference p = findPreference(mRootKey);
      mActionBar.setSubtitle(p.getTitle());
    }
  }

  /**
   * Saves both ids so a recreated fragment can restart its loaders and SDK calls.
   */
  @Override
  public void onSaveInstanceState(final Bundle outState)
  {
    outState.putString("device_id", mDeviceId);
    outState.putString("serial_number", mSerialNumber);
    super.onSaveInstanceState(outState);
  }

  /**
   * Dismisses any open confirmation dialog when the fragment stops.
   */
  @Override
  public void onStop()
  {
    if (mAlert != null)
    {
      mAlert.dismiss();
      mAlert = null;
    }
    super.onStop();
  }

  /**
   * Binds fields once the preference tree exists and hides the entries whose visibility depends on
   * the camera row until onLoadFinished decides. It then starts both loaders.
   */
  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    sFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    mActionBar = ((AppCompatActivity)getLifecycleActivity()).getSupportActionBar();
    mResolver = getLifecycleActivity().getContentResolver();

    // findPreference returns null for keys outside the inflated subtree, hence the null checks
    // that follow throughout.
    mCameraName = findPreference("camera_name");
    mMicrophone = findPreference("camera_microphone");
    mStatusLight = findPreference("status_light");
    if (mStatusLight != null)
      mStatusLight.setVisible(false);

    mIRLight = findPreference("ir_light");
    mChimeMode = findPreference("chime_mode_settings");
    mChimeMechanical = findPreference("chime_mechanical");
    mChimeElectronic = findPreference("chime_electronic");
    mChimeDuration = findPreference("chime_electronic_duration");
    mChimeNone = findPreference("chime_none");
    mDoorbellPush = findPreference("doorbell_push");
    if (mDoorbellPush != null)
      mDoorbellPush.setVisible(false);

    mMotionDetect = findPreference("motion_detect");
    mPersonDetect = findPreference("person_detect");
    mMotionPush = findPreference("motion_push");
    mNotifSound = findPreference("notification_sound");
    mPirRange = findPreference("pir_range");
    if (mPirRange != null)
      mPirRange.setVisible(false);

    mMotionSensitivity = findPreference("motion_detection_sensitivity");
    mMotionDetectArea = findPreference("motion_detection_area");
    mReboot = findPreference("reboot");
    mTimeSettings = findPreference("time_settings");
    mTimezone = findPreference("timezone");
    mTimeFormat = findPreference("time_format");
    mStorageSettings = findPreference("storage_settings");
    mCameraInfo = findPreference("camera_info");
    mCardStatus = findPreference("card_status");
    mFormat = findPreference("format");
    if (mFormat != null)
      mFormat.setEnabled(false);

    mPrivacy = findPreference("camera_privacy");
    if (mPrivacy != null)
      mPrivacy.setVisible(false);

    mModel = findPreference("model_name");
    mSN = findPreference("serial_number");
    mHardwareId = findPreference("hardware_id");
    mFirmware = findPreference("firmware_version");
    mAutoFirmware = findPreference("auto_update");
    if (mAutoFirmware != null)
      mAutoFirmware.setVisible(false);

    mFirmwareUpdate = findPreference("firmware_update");
    if (mFirmwareUpdate != null)
      mFirmwareUpdate.setVisible(false);

    // initLoader reuses an existing loader and its data after recreation instead of creating a new
    // one.
    LoaderManager.getInstance(this).initLoader(0, null, this);
    LoaderManager.getInstance(this).initLoader(1, null, this);

    // The camera info sub-screen asks the SDK about firmware. The storage sub-screen starts card
    // polling and writes -1, so the card reads as being checked until the first poll result is
    // stored.
    if (!TextUtils.isEmpty(mRootKey))
      if (mRootKey.equals("camera_info"))
        checkForFirmwareUpdate();
      else if (mRootKey.equals("storage_settings"))
      {
        monitorFormat();
        final ContentValues values = new ContentValues();
        values.put("sdcard_status", -1);
        mResolver.update(Uri.withAppendedPath(CamerasTable.CONTENT_URI, mDeviceId), values, null, null);
      }
  }

  /**
   * On success, marks the camera offline in the provider. mOnline then turns false at the next
   * load, blocking further settings until the row says online again.
   */
  private void rebootCamera()
  {
    if (!App.isConnected())
    {
      StyledSnackbar.make(getView(), R.string.toast_no_network, Snackbar.LENGTH_LONG).show();
      return;
    }
    new AsyncTask<Void, Void, Boolean>(mTaskExecutor) {
      @Override
      protected Boolean doInBackground(final Void... args)
      {
        if (App.sDemoMode)
          return true;

        // No demo request is made: demo mode reports success at once.
        final boolean success = CameraRequest.reboot(mDeviceId);
        if (success)
        {
          final ContentValues values = new ContentValues();
          values.put("online", false);
          mResolver.update(Uri.withAppendedPath(CamerasTable.CONTENT_URI, mDeviceId), values, null, null);
        }
        return success;
      }

      @Override
      protected void onPostExecute(final Boolean success)
      {
        if (!success && isVisible())
        {
          StyledSnackbar.make(getView(), R.string.reboot_camera_failed, Snackbar.LENGTH_LONG).show();
          LoaderManager.getInstance(EzVizSettingsFragment.this).restartLoader(1, null, EzVizSettingsFragment.this);
        }
      }

      @Override
      protected void onPreExecute()
      {
        // The rebooting snackbar appears before the request starts.
        StyledSnackbar.make(getView(), R.string.rebooting_camera, Snackbar.LENGTH_LONG).show();
      }
    }.execute(true);
  }

  /**
   * Unregisters the camera. On success it deletes the camera's notification channel and device
   * row, logs a camera_removed analytics event, and finishes the host activity. There is no demo
   * branch, because onOptionsItemSelected refuses removal in demo mode.
   */
  private void removeCamera()
  {
    if (!App.isConnected())
    {
      StyledSnackbar.make(getView(), R.string.toast_no_network, Snackbar.LENGTH_LONG).show();
      return;
    }

    // Obtained on the main thread before the task starts, then used from the worker thread.
    final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
    new AsyncTask<Void, Void, Boolean>(mTaskExecutor) {
      @Override
      protected Boolean doInBackground(final Void... args)
      {
        final boolean deleted = CameraRequest.unregister(mDeviceId);
        if (deleted)
        {
          NotificationUtils.deleteChannel(mDeviceId);
          mResolver.delete(Uri.withAppendedPath(DevicesTable.CONTENT_URI, mDeviceId), null, null);
          final Bundle bundle = new Bundle();
          // The accountId label depends on the migrate_cameras remote config flag.
          if (FirebaseRemoteConfig.getInstance().getBoolean("migrate_cameras"))
            bundle.putString("accountId", "provider_one");
          else
            bundle.putString("accountId", "provider_two");

          bundle.putString("deviceId", mDeviceId);
          final AccountUser self = AccountUser.getSelf();
          bundle.putString("dealerId", self.getDealerId());
          bundle.putString("userId", self.getApiUserId());
          firebaseAnalytics.logEvent("camera_removed", bundle);
        }
        return deleted;
      }

      @Override
      protected void onPostExecute(final Boolean success)
      {
        if (success)
        {
          // Finishes the activity even when the fragment is no longer visible, provided it is
          // still attached.
          if (isVisible() || getLifecycleActivity() != null)
            getLifecycleActivity().finish();
        }
        else if (isVisible())
          StyledSnackbar.make(getView(), R.string.delete_camera_failed, Snackbar.LENGTH_LONG).show();
      }

      @Override
      protected void onPreExecute()
      {
        StyledSnackbar.make(getView(), R.string.deleting_camera, Snackbar.LENGTH_LONG).show();
      }
    }.execute(true);
  }

  /**
   * Renames on the server first, then through the SDK. Both must succeed before the devices and
   * cameras rows are updated and the notification channel is recreated under the new name.
   */
  private void renameCamera(final String name)
  {
    if (!App.isConnected())
    {
      StyledSnackbar.make(getView(), R.string.toast_no_network, Snackbar.LENGTH_LONG).show();
      return;
    }
    new AsyncTask<Void, Void, Boolean>(mTaskExecutor) {
      @Override
      protected Boolean doInBackground(final Void... args)
      {
        if (App.sDemoMode)
          return true;

        // The snackbar is shown on the main thread, in onProgressUpdate.
        publishProgress();

        boolean success = AlulaRequest.renameDevice(mDeviceId, name);
        if (success)
          try
          {
            // The SDK result replaces the server result, and an exception counts as failure.
            success = EZGlobalSDK.getInstance().setDeviceName(mSerialNumber, name);
          }
          catch (final Exception e)
          {
            e.printStackTrace();
            success = false;
          }

        if (success)
        {
          ContentValues values = new ContentValues();
          values.put("name", name);
          mResolver.update(Uri.withAppendedPath(DevicesTable.CONTENT_URI, mDeviceId), values, null, null);

          values.clear();
          values.put("name", name);
          mResolver.update(Uri.withAppendedPath(CamerasTable.CONTENT_URI, mDeviceId), values, null, null);

          if (!TextUtils.isEmpty(mHardwareIdValue))
          {
            String channelGroupId;
            int importance;
            // Doorbells go into the doorbell channel group with maximum importance, and other
            // cameras into the video group with default importance. No channel is created when the
            // hardware id is empty.
            if (CameraUtils.isDoorbell(mHardwareIdValue))
            {
              channelGroupId = getString(R.string.notif_channel_group_id_doorbell);
              importance = NotificationManager.IMPORTANCE_MAX;
            }
            else
            {
              channelGroupId = getString(R.string.notif_channel_group_id_video);
              importance = NotificationManager.IMPORTANCE_DEFAULT;
            }

            NotificationUtils.createChannel(channelGroupId, mDeviceId, name, importance);
          }
        }
        return success;
      }

      @Override
      protected void onProgressUpdate(final Void... progress)
      {
        if (isVisible())
          StyledSnackbar.make(getView(), R.string.renaming_camera, Snackbar.LENGTH_LONG).show();
      }

      @Override
      protected void onPostExecute(final Boolean success)
      {
        if (!success && isVisible())
        {
          StyledSnackbar.make(getView(), R.string.rename_camera_failed, Snackbar.LENGTH_LONG).show();
          // A failed rename reloads the name loader, 0, instead of the camera row.
          LoaderManager.getInstance(EzVizSettingsFragment.this).restartLoader(0, null, EzVizSettingsFragment.this);
        }
      }
    }.execute(true);
  }

  /**
   * Thin wrapper over getActivity, which returns null once the fragment is detached.
   */
  private FragmentActivity getLifecycleActivity()
  {
    return getActivity();
  }

  /**
   * Must be called before the fragment is added, because onViewCreated starts loaders that build
   * their URIs from this id.
   */
  public void setDeviceId(final String deviceId)
  {
    mDeviceId = deviceId;
  }

  /**
   * Also set before the fragment is added; the camera row overwrites it later in onLoadFinished.
   */
  public void setSerialNumber(final String serialNumber)
  {
    mSerialNumber = serialNumber;
  }

  /**
   * Writes time_format after the camera accepts the index chosen in the list.
   */
  private void setTimeFormat(final int format)
  {
    if (!App.isConnected())
    {
      StyledSnackbar.make(getView(), R.string.toast_no_network, Snackbar.LENGTH_LONG).show();
      return;
    }
    new AsyncTask<Void, Void, Boolean>(mTaskExecutor) {
      @Override
      protected Boolean doInBackground(final Void... args)
      {
        if (App.sDemoMode)
          return true;

        final boolean success = CameraRequest.setTimeFormat(mDeviceId, format);
        if (success)
        {
          final ContentValues values = new ContentValues();
          values.put("time_format", format);
          mResolver.update(Uri.withAppendedPath(CamerasTable.CONTENT_URI, mDeviceId), values, null, null);
        }
        return success;
      }

      @Override
      protected void onPostExecute(final Boolean success)
      {
        if (!success && isVisible())
        {
          StyledSnackbar.make(getView(), R.string.adjust_time_settings_failed, Snackbar.LENGTH_LONG).show();
          LoaderManager.getInstance(EzVizSettingsFragment.this).restartLoader(1, null, EzVizSettingsFragment.this);
        }
      }

      @Override
      protected void onPreExecute()
      {
        StyledSnackbar.make(getView(), R.string.adjusting_time_settings, Snackbar.LENGTH_LONG).show();
      }
    }.execute(true);
  }

  /**
   * Sets the zone on the camera, then stores timezone_id in the cameras row, forwards the zone to
   * the server, and stores it as timezone in the devices row.
   */
  private void setTimezone(final String timezoneId)
  {
    if (!App.isConnected())
    {
      StyledSnackbar.make(getView(), R.string.toast_no_network, Snackbar.LENGTH_LONG).show();
      return;
    }
    new AsyncTask<Void, Void, Boolean>(mTaskExecutor) {
      @Override
      protected Boolean doInBackground(final Void... args)
      {
        if (App.sDemoMode)
          return true;

        final boolean success = CameraRequest.setTimezone(mDeviceId, timezoneId);
        if (success)
        {
          final ContentValues values = new ContentValues();
          values.put("timezone_id", timezoneId);
          mResolver.update(Uri.withAppendedPath(CamerasTable.CONTENT_URI, mDeviceId), values, null, null);

          // The result of this server call is not checked, and the devices row is written either
          // way.
          AlulaRequest.updateDeviceTimezone(mDeviceId, timezoneId);

          values.clear();
          values.put("timezone", timezoneId);
          mResolver.update(Uri.withAppendedPath(DevicesTable.CONTENT_URI, mDeviceId), values, null, null);
        }
        return success;
      }

      @Override
      protected void onPostExecute(final Boolean success)
      {
        if (!success && isVisible())
        {
          StyledSnackbar.make(getView(), R.string.adjust_time_settings_failed, Snackbar.LENGTH_LONG).show();
          LoaderManager.getInstance(EzVizSettingsFragment.this).restartLoader(1, null, EzVizSettingsFragment.this);
        }
      }

      @Override
      protected void onPreExecute()
      {
        StyledSnackbar.make(getView(), R.string.adjusting_time_settings, Snackbar.LENGTH_LONG).show();
      }
    }.execute(true);
  }

  /**
   * Not cancelable, so only its two buttons close it; the positive button calls removeCamera.
   */
  private void showDeleteConfirmDialog()
  {
    final AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
    builder.setCancelable(false);
    builder.setTitle(R.string.dialog_remove_camera_title);
    builder.setMessage(R.string.dialog_remove_camera_msg);
    builder.setNegativeButton(android.R.string.cancel, null);
    builder.setPositiveButton(R.string.dialog_remove_camera_btn, (d, w) -> {
      removeCamera();
    });

    mAlert = builder.create();
    mAlert.show();
  }

  private void showFirmwareUpdateConfirmDialog()
  {
    String message = getString(R.string.dialog_update_firmware_confirm_message);
    // The SDK's upgrade description, when present, follows the message after a blank line.
    if (!TextUtils.isEmpty(mFwUpdateDetails))
      message += "\n\n" + mFwUpdateDetails;

    final AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
    builder.setCancelable(false);
    builder.setTitle(R.string.dialog_update_firmware_confirm_title);
    builder.setMessage(message);
    builder.setNegativeButton(android.R.string.cancel, null);
    builder.setPositiveButton(R.string.update_firmware, (d, w) -> {
      // The update entry hides immediately; checkForFirmwareUpdate can show it again after polling
      // ends.
      mFirmwareUpdate.setVisible(false);
      updateFirmware();
    });

    mAlert = builder.create();
    mAlert.show();
  }

  private void showFormatConfirmDialog()
  {
    final AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
    builder.setCancelable(false);
    builder.setTitle(R.string.dialog_format_confirm_title);
    builder.setMessage(R.string.dialog_format_confirm_message);
    builder.setNegativeButton(android.R.string.cancel, null);
    builder.setPositiveButton(R.string.pref_camera_format_card, (d, w) -> {
      formatSDCard();
    });

    mAlert = builder.create();
    mAlert.show();
  }

  /**
   * Asks the server to update the firmware and, on success, starts progress polling. A failure
   * reloads the camera row.
   */
  private void updateFirmware()
  {
    if (!App.isConnected())
    {
      StyledSnackbar.make(getView(), R.string.toast_no_network, Snackbar.LENGTH_LONG).show();
      return;
    }
    new AsyncTask<Void, Void, Boolean>(mTaskExecutor) {
      @Override
      protected Boolean doInBackground(final Void... args)
      {
        // No demo branch, because onPreferenceTreeClick already refuses firmware_update in demo
        // mode.
        final boolean success = CameraRequest.updateFirmware(mDeviceId);
        if (success)
          monitorFirmwareUpdate();
        return success;
      }

      @Override
      protected void onPostExecute(final Boolean success)
      {
        if (!success && isVisible())
        {
          StyledSnackbar.make(getView(), R.string.updating_firmware_failed, Snackbar.LENGTH_LONG).show();
          LoaderManager.getInstance(EzVizSettingsFragment.this).restartLoader(1, null, EzVizSettingsFragment.this);
        }
      }

      @Override
      protected void onPreExecute()
      {
        StyledSnackbar.make(getView(), R.string.updating_firmware, Snackbar.LENGTH_LONG).show();
      }
    }.execute(true);
  }
}
