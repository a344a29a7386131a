/*
 * Runs the full-screen call screen for incoming and outgoing audio calls, keeping the call logic
 * in a bound LisenService and showing its state in the views. Launch and later intents pass
 * through processExtraData, which sets title, avatar and answer button and reacts to Answer, Begin
 * and Finish commands, while onServiceConnected pulls the service's InfoCallTrue snapshot and
 * redraws through InfoStateOnButton. User actions (drag-to-answer, hang-up, speaker, Bluetooth
 * headset, pause, volume keys) go to the service or AudioManager, and startCall/endCall start and
 * stop a one-second Handler timer that counts talk seconds. A proximity sensor swaps wake locks to
 * blank the screen, a camera2 preview can feed a MediaCodec encoder whose output goes out over
 * UDP, and onDestroy restores the audio, ringer and speakerphone settings saved in onCreate.
 */
package ru.ixbevex.Knock;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.AudioManager;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.StrictMode;
import android.transition.TransitionManager;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;

import ru.ixbevex.Knock.MyFunction.ImageWork;
import ru.ixbevex.MyKnock;

/**
 * Call state is shared across callbacks through instance fields: modeRingTone decides what the
 * volume keys do, callinprogress and activityCallTrue decide in onDestroy whether a hang-up is
 * sent, and timerCall holds the elapsed talk seconds shown on screen.
 */
public class CallActivity extends AppCompatActivity {
    final String LOG_TAG = "MyLogs [CallActivity]";
    public static String idContact = "";
    /**
     * Filled from the bound service in onServiceConnected; being static, the value is shared by
     * every instance of this screen.
     */
    private static String myOpenid = "";

    /**
     * processExtraData sets this to true for every intent it handles, including the launch intent
     * read in onCreate; while it is false, sendOffCall finishes the screen and onDestroy always
     * sends a hang-up.
     */
    private boolean activityCallTrue = false; // ---- когда жмешь кнопку в приложении прийти была `false`, если по Intent `true`
    /**
     * Set by startCall and by the service callback when the call is an outgoing one still waiting,
     * cleared by endCall; onDestroy sends CompleteCall to the service only while it is true.
     */
    private boolean callinprogress = false; // на месте ли мы или скачали
    /**
     * True while the phone is ringing: volume down then mutes the ringtone through the service and
     * volume up does nothing; once false, both keys change the call volume instead.
     */
    private boolean modeRingTone = true;
    private boolean weCallOff = false;
    /**
     * Set in onResume; the service connection callback reloads call data and redraws the screen
     * only when this is true.
     */
    private boolean resumeAct = false;
    /**
     * Copied from the "intenRecv" extra; the value "AnswerCall" makes the service connection
     * callback trigger the answer button.
     */
    String intenRecv = "";
    /**
     * Elapsed talk seconds: runCallTimer adds one per tick unless the call is paused, endCall
     * resets it to 0, and a reconnect restores it from the service's callLenght plus one.
     */
    int timerCall = 0;
    /**
     * Counts runWaitBluetooth ticks; the poll stops once it reaches 15, and a detected headset
     * jumps it straight to 15.
     */
    int waitLenBlue = 0;
    /**
     * Last result of isBluetoothHeadsetConnected, refreshed in InfoStateOnButton and on each
     * Bluetooth button press, and cleared by the receiver on an ACL disconnect.
     */
    public boolean bluetoothMicHeadset;
    /**
     * True after the Bluetooth button enables the adapter, or when the poll sees a connected
     * headset; the receiver uses it to decide whether a connect or disconnect event needs
     * handling.
     */
    boolean return_action_blutooth = false;
    /**
     * Delay in milliseconds for every reschedule of runCallTimer and runWaitBluetooth, so each
     * tick is about one second.
     */
    private static final int TIMER_INTERVAL_SECOND = 1000;
    /**
     * Both handlers are created lazily on the main looper; mHandlerTimeCall is set back to null by
     * endCall, while mHandlerTimeWait is not cleared anywhere in this class once created.
     */
    private Handler mHandlerTimeCall, mHandlerTimeWait;
    boolean stopCallThread = false;
    /**
     * True while the call is on hold; runCallTimer keeps rescheduling but stops counting, and the
     * pause button uses it to choose between pauseCall and unPauseCall.
     */
    boolean pauseCallThread = false;
    /**
     * Mirrors whether this screen last switched the speakerphone on; SpeakerOn flips it and
     * InfoStateOnButton recomputes it from the AudioManager.
     */
    private boolean speaker_true = false;
    /**
     * EncoderCallback copies, sends and releases encoded output only while this is true.
     */
    private boolean video_true = false;
    PowerManager powerManager;
    /**
     * Acquired in onCreate and released in onDestroy; turnOnScreen and turnOffScreen replace it
     * with a new lock of another kind when the proximity sensor changes.
     */
    PowerManager.WakeLock wakeLock;

    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    private static final int REQUEST_CAMERA_PERMISSION = 200;
    boolean mBounded;
    LisenService mLisenService;
    Intent mIntent;
    /**
     * When true, onDestroy reloads the call list through a new ProvideBase.
     */
    static boolean MainAppTrue = false;

    /**
     * True below API 31, or on API 31+ when the scan and connect permissions were already granted
     * in onCreate; when false the Bluetooth button asks for those permissions instead of toggling.
     */
    public boolean isBluetoothTrueUse = false;

    BluetoothAdapter bluetoothAdapter;
    /**
     * Whether the call is meant to go through the Bluetooth headset; starts as the headset
     * connection state and is flipped by the Bluetooth button.
     */
    public boolean bluetoothEnable;

    private static final int REQUEST_BLUETOOTH_PERMISSIONS_CONNECT = 100;
    /**
     * Runtime permissions needed for Bluetooth headset access from API 31; below that these
     * permissions do not exist.
     */
    public static final String[] BLUETOOTH_PERMISSIONS_S = new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};

    /**
     * Returns the static title, so it reflects the last value set by any instance.
     */
    public String getTitleCall() {
        return TitleCall;
    }
    /**
     * Static title shown in callerName: the contact name, or the UID when the name is empty.
     */
    public static String TitleCall;

    /**
     * Writes the static field through the instance, so every instance sees the new title.
     */
    public void setTitleCall(String titleCall) {
        this.TitleCall = titleCall;
    }

    /**
     * Created and started by setUpMediaCodec; its input surface mEncoderSurface is added as a
     * second capture target, so setUpMediaCodec has to run before createCameraPreview builds the
     * session.
     */
    private MediaCodec mCodec;

    Surface mEncoderSurface;
    ByteBuffer outPutByteBuffer;
    BufferedOutputStream outputStream;
    /**
     * Replaced in onServiceConnected by the service's own ipserver array, so both then refer to
     * the same array object.
     */
    public byte[] ipAddrServer = new byte[4];
    int port = 50007;

    /**
     * SenderPacketSystemVideo fills and serializes mSystemTPacketV on every call, overwriting
     * whatever the previous call put into it.
     */
    TPacketV mSystemTPacketAnswer = new TPacketV();
    TPacketV mSystemTPacketV = new TPacketV();

    //    backcamera
    private String cameraId;
    protected CameraDevice cameraDevice;
    protected CameraCaptureSession cameraCaptureSessions;
    protected CaptureRequest.Builder captureRequestBuilder;
    private Size imageDimension;
    private ImageReader imageReader;
    private Handler mBackgroundHandler;
    private HandlerThread mBackgroundThread;
    /**
     * Picks the camera in openCamera: true uses the second listed camera when there is one, false
     * uses the first.
     */
    private boolean mSelfTrue = true;
    // -------------------------------------
    DatagramSocket datagramSocket;

    boolean call_in_app = false;
    boolean ScreenTrueOn = false;
    /**
     * Starts as an empty object and is replaced by the service's snapshot whenever
     * ActionReturnDataCall is read; pauseCall and runCallTimer write into whichever object it
     * holds.
     */
    InfoCallTrue mInfoCallTrue = new InfoCallTrue();

    Context callContext;
    ConstraintLayout constLayout;
    TextView callerName, txtStateCall, txtTimeCall;

    private TextureView texViewSelf;
    private TextureView texViewYour;

    ImageView imageContact;
    ImageView imgBack;

    /**
     * Pulses the image behind the answer button while an incoming call rings; every answer or
     * hang-up path cancels it and rewinds it to time 0 so the image returns to normal size.
     */
    ObjectAnimator scaleDown;
    private AudioManager mAudioManager;
    /**
     * Baseline speakerphone state: InfoStateOnButton compares the live AudioManager state with it,
     * and onDestroy writes it back to the AudioManager.
     */
    private boolean isSpeakerPhoneOn;

    /**
     * oldAudioMode and oldRingerMode are read once in onCreate and restored in onDestroy, so any
     * mode change made during the call is undone when the screen closes.
     */
    private int oldAudioMode;
    private int oldRingerMode;
    /**
     * Stream type for adjustStreamVolume in onKeyDown; it is not assigned in this class, so it
     * keeps 0, the value of AudioManager.STREAM_VOICE_CALL.
     */
    private int modeAudioManager;

    /**
     * Turns the avatar bitmap into the rounded portrait shown after a service reconnect.
     */
    ImageWork imageWork = new ImageWork();

    //    кнопки на экране
    FloatingActionButton buttonSpeaker;
    /**
     * The answer button reacts to dragging rather than tapping, see the touch listener in
     * buttonStateOnCall.
     */
    FloatingActionButton buttonAnswerOn;
    FloatingActionButton buttonAnswerOff;
    FloatingActionButton buttonBluetooth;
    FloatingActionButton buttonPauseCall;
//    --------------

    //Proximity Sensor
    SensorManager mySensorManager;
    /**
     * Null when the device has no proximity sensor; then no listener is registered and the screen
     * is never blanked.
     */
    Sensor myProximitySensor;
    //--------------

    int maxCallVolume = 0;
    /**
     * Derived from maxCallVolume in onCreate and used by SpeakerOn as the highest index allowed
     * when switching to the speaker.
     */
    int maxSpeakerVolume = 0;

    /**
     * Drag state for the answer button: dX, dY are the finger-down point, fX, fY, fY2 the button's
     * home margins, fdX, fdY the latest finger point.
     */
    int dX, dY, fX, fY, fY2, fdX, fdY;
    /**
     * Offsets between the finger and the button margins taken at finger-down, so moves keep the
     * same grip point; e.g. finger at x 300 with leftMargin 250 gives mX 50.
     */
    private int mX, mY, mY2;
    /**
     * Home margins are captured only on the first ACTION_DOWN, so later drags always snap back to
     * the original spot rather than to where the last drag left the button.
     */
    boolean firstDown = true;

    /**
     * Request code passed with the microphone permission request and matched in
     * onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_RECORD_AUDIO = 1;

    /**
     * Waits for the self-view texture to exist, because the preview surface is built from that
     * texture once the camera has opened.
     */
    TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Opening only here means the camera is never opened before its preview texture is
            // ready.
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning false tells TextureView not to release the SurfaceTexture itself when it
            // is destroyed.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /**
     * Receives the result of cameraManager.openCamera; the preview session can be built only after
     * onOpened has stored the device.
     */
    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            Log.d(LOG_TAG, "onOpened");
            cameraDevice = camera;
            // cameraDevice must be set first, because createCameraPreview builds its capture
            // request from that field.
            createCameraPreview();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            // Closes the device on disconnect but keeps the reference; only onError clears it to
            // null.
            cameraDevice.close();
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            cameraDevice.close();
            cameraDevice = null;
        }
    };

    static {
        // Maps display rotation to degrees: ROTATION_0 gives 90, ROTATION_90 gives 0, ROTATION_180
        // gives 270, ROTATION_270 gives 180.
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_call);

        callContext = CallActivity.this;
        constLayout = findViewById(R.id.mainCallLayout);

        // getSupportActionBar returns null when the theme has no action bar, so these calls rely
        // on the activity theme providing one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().hide();
        // --------- Блютуз for APi31 --------
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // если версия андройд, следовательно на АПИ >=31
            isBluetoothTrueUse = false;
            Log.d(LOG_TAG, "[onCreate] api 31 запрос блютуза");
            if (!hasPermissions(this, BLUETOOTH_PERMISSIONS_S)) {
                Log.d(LOG_TAG, "[onCreate] api 31 hasPermissions нет разрешения BLUETOOTH");
                ActivityCompat.requestPermissions(this, BLUETOOTH_PERMISSIONS_S, 1);
            } else {
                isBluetoothTrueUse = true;
                Log.d(LOG_TAG, "[onCreate] api 31 hasPermissions Есть разрешения BLUETOOTH");
            }
        } else {
            isBluetoothTrueUse = true;
        }

        // Null on devices without Bluetooth; every Bluetooth path below checks for that before
        // using it.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (isBluetoothTrueUse && bluetoothAdapter != null) {
            // isBluetoothHeadsetConnected also checks the connect permission on API 31+, so a
            // missing grant leaves this false.
            bluetoothEnable = isBluetoothHeadsetConnected(); // включено ли блютуз устройство
        }
        /* Регистрируем на какие изменения блютуз устройства будет реагировать приёмник*/
        IntentFilter filterA = new IntentFilter();
        filterA.addAction(BluetoothDevice.ACTION_ACL_CONNECTED); //  действие в  подключеном состоянии
        filterA.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED); // - подключение запрошено
        filterA.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED); // - Базовое одноранговое соединение (канал ACL) с удаленным устройством разорвано.
        // регистрируем слушатель на этой активности
        MyKnock.getAppContext().registerReceiver(mReceiver, filterA);

        if (isBluetoothTrueUse) {
            // Only runs when permissions are present, because listing bonded devices needs
            // BLUETOOTH_CONNECT on API 31+.
            checkIfEnable(); // проверка включен ли блютуз перед запросом или нет
        }
        // --------------------------------

        texViewSelf = findViewById(R.id.selfViewVideo);
        texViewYour = findViewById(R.id.yourViewVideo);

        // ------  Батарея ------------
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // PARTIAL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP keeps the CPU running and wakes the device
        // when acquired; the lock has no timeout and stays held until it is released.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Knock::KnockLock");
        wakeLock.acquire();
        // ---------------------------

        assert texViewSelf != null;
        // The listener opens the camera once the texture becomes available.
        texViewSelf.setSurfaceTextureListener(textureListener);

        // permitAll lets the main thread do disk and network work without StrictMode complaints,
        // which this screen relies on for bitmap decoding and UDP sends on the UI thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
//        это чтобы не выключался экран при активной activity
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // принудительно устанавливаю ориентацию экрана только портретную

        // The AudioManager is needed by onKeyDown, SpeakerOn, InfoStateOnButton and onDestroy, so
        // it must be set here before any of them runs.
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // maxCallVolume holds the maximum index of the voice-call stream, not the current volume.
        maxCallVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        // Float division: the cap is maxCallVolume / 30 * 100, e.g. 17 for a max of 5, so switching to
        // the speaker never drops the call volume to 0 (integer division made it 0 under 30).
        maxSpeakerVolume = Math.round(maxCallVolume / 30f * 100);

        // These two reads happen before any call action, so onDestroy can put the device back in
        // the state it had when the screen opened.
        oldAudioMode = mAudioManager.getMode();
        oldRingerMode = mAudioManager.getRingerMode();

        modeRingTone = true;

        callerName = findViewById(R.id.txtInfoNameNew);
        txtStateCall = findViewById(R.id.txtStateCalling);
        txtTimeCall = findViewById(R.id.txtTimer);
        imageContact = findViewById(R.id.imageCallContact);

        Drawable drNonAvatar;
        // The default avatar stays unless an avatar file for the contact is found later.
        drNonAvatar = MyKnock.getAppContext().getDrawable(R.drawable.default_contact);
        imageContact.setImageDrawable(drNonAvatar);
        imageContact.refreshDrawableState();

        imgBack = findViewById(R.id.imageCallBack);
        // One pulse scales imgBack to 1.9 over 500 ms and reverses, so a full grow-and-shrink
        // cycle takes one second and repeats until cancelled.
        scaleDown = ObjectAnimator.ofPropertyValuesHolder(
                imgBack,
                PropertyValuesHolder.ofFloat("scaleX", 1.9f),
                PropertyValuesHolder.ofFloat("scaleY", 1.9f));
        scaleDown.setDuration(500);
        scaleDown.setRepeatCount(ObjectAnimator.INFINITE);
        scaleDown.setRepeatMode(ObjectAnimator.REVERSE);

        buttonAnswerOn = findViewById(R.id.butAnswerOn);
        buttonAnswerOff = findViewById(R.id.butAnswerOff);
        buttonSpeaker = findViewById(R.id.butSpeaker);
        buttonBluetooth = findViewById(R.id.butBluetooth);
        buttonPauseCall = findViewById(R.id.butPauseCall);

        // In-call controls stay hidden until startCall makes them visible and endCall hides them
        // again.
        buttonSpeaker.setVisibility(View.INVISIBLE);
        buttonBluetooth.setVisibility(View.INVISIBLE);
        buttonPauseCall.setVisibility(View.INVISIBLE);
        buttonAnswerOff.setEnabled(true);

        mySensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        myProximitySensor = mySensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        if (myProximitySensor == null) {
            Log.d(LOG_TAG, "No Proximity Sensor!");
        } else {
            // SENSOR_DELAY_NORMAL is enough for proximity changes; the listener is unregistered in
            // onDestroy.
            mySensorManager.registerListener(proximitySensorEventListener, myProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // The same intent is reused for every bindService call in onCreate, onStart and onResume.
        mIntent = new Intent(this, LisenService.class);
        Intent intent = getIntent();
        // On a fresh instance the service is not bound yet, so the AnswerCall and FinishCall
        // branches skip their service calls; answering from an intent then goes through intenRecv
        // in the connection callback.
        processExtraData(intent);
        // Installs all button listeners; the connection callback calls it again, which replaces
        // the earlier listeners rather than adding more.
        buttonStateOnCall();

        // Created before the first bindService below, since binding with a null connection would
        // fail.
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                mBounded = true;
                Log.d(LOG_TAG, "[ServiceConnection] onServiceConnected");
                // The cast works only because the service hands back its own ActionBinder, meaning
                // it runs in this process.
                LisenService.ActionBinder mLocalBinder = (LisenService.ActionBinder) service;
                mLisenService = mLocalBinder.getService();
                // The server address and openid come from the service, so they are only available
                // after this callback has run.
                ipAddrServer = mLisenService.mProvideBase.ipserver;
                myOpenid = mLisenService.openid;

                if (resumeAct) {
                    Log.d(LOG_TAG, "[ServiceConnection] resumeAct = true");
                    // Takes a fresh snapshot of the call from the service; everything redrawn
                    // below is based on it.
                    mInfoCallTrue = mLisenService.ActionReturnDataCall();

                    buttonStateOnCall();
                    if (mInfoCallTrue.callidContact != null && !mInfoCallTrue.callidContact.equals("")) {
                        // The avatar path is the image folder, a slash, the contact id and
                        // "image.avatar"; e.g. id 42 gives ".../42image.avatar".
                        File fileAvatar = new File(mLisenService.mProvideBase.PathStorageImage + '/' + mInfoCallTrue.callidContact + "image.avatar");
                        if (fileAvatar.exists()) {
                            Bitmap photoImageAva = BitmapFactory.decodeFile(fileAvatar.getAbsolutePath());
                            imageContact.setImageBitmap(imageWork.getRoundedCornerBitmapPortrait(photoImageAva)); //Bitmap
                        }
                        Log.d(LOG_TAG, "[ServiceConnection] fileAvatar = [" + fileAvatar.getAbsolutePath() + "]");
                    }

                    if (mInfoCallTrue != null) {
                        if (mInfoCallTrue.callStateCurrent == CallStateCurrent.callInProgress) {
                            // Math.toIntExact throws ArithmeticException if callLenght does not
                            // fit in an int; e.g. a reported length of 59 gives timerCall 60.
                            timerCall = Math.toIntExact(mInfoCallTrue.callLenght) + 1;
                            Log.d(LOG_TAG, "[ServiceConnection] CallStateCurrent.callInProgress");
                            modeRingTone = false;
                        }

                        Log.d(LOG_TAG, "[ServiceConnection] mInfoCallTrue.callStateCurrent = [" + mInfoCallTrue.getInfoCallState(mInfoCallTrue.callStateCurrent) + "]");
                        // An outgoing call that is still being set up or waiting for an answer
                        // counts as in progress, so closing the screen sends CompleteCall.
                        if (mInfoCallTrue.callStateCurrent == CallStateCurrent.callOutStady || mInfoCallTrue.callStateCurrent == CallStateCurrent.callOutWaitForAnswer) {
                            callinprogress = true;
                            Log.d(LOG_TAG, "[ServiceConnection] callinprogress = true");
                        }
                        // Redraws title, state text, buttons and timer from the snapshot just
                        // loaded.
                        InfoStateOnButton();// это названия состояние и кнопки в проекции

                    } else {
                        Log.d(LOG_TAG, "[ServiceConnection] Вернул NULL mLisenService.ActionReturnDataCall");
                    }

                    if (intenRecv != null && intenRecv.equals("AnswerCall")) {
                        Log.d(LOG_TAG, "[ServiceConnection] Пришли из ресивера");
                        buttonAnswerOn.callOnClick();
                        // Cleared whatever the click does, so the volume keys control call volume
                        // rather than the ringtone from here on.
                        modeRingTone = false;
                    }

                }
            }

            // Called when the service connection is lost; clearing mLisenService makes every later
            // service call in this class be skipped by its null check.
            public void onServiceDisconnected(ComponentName arg0) {
                Log.d(LOG_TAG, "[onServiceDisconnected] onServiceDisconnected");
                mBounded = false;
                mLisenService = null;

            }
        };
        Log.d(LOG_TAG, "[onCreate] Создали форму! mConnection создали");

        // Bound again in onStart and onResume with the same connection object.
        bindService(mIntent, mConnection, BIND_AUTO_CREATE);
    }

    /**
     * Returns false at the first permission not granted; null context or null permissions, as well
     * as an empty list, return true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false; // разрешений нет
                }
            }
        }
        return true; // разрешения есть
    }

    /**
     * Redraws the screen from mInfoCallTrue; callName must not be null, since equals is called on
     * it directly.
     */
    private void InfoStateOnButton() {
        if (mInfoCallTrue.callName.equals("")) {
            setTitleCall(mInfoCallTrue.callUID);
        } else {
            setTitleCall(mInfoCallTrue.callName);
        }
        callerName.setText(TitleCall); // UID
        // For an incoming call the pulse starts only while the call is not yet in progress, so a
        // reconnect during a running call does not restart it.
        if (mInfoCallTrue.callType == CallTypeInf.callIncomingAudio) {
            txtStateCall.setText(R.string.txtStateCallIn);
            if (mInfoCallTrue.callStateCurrent != CallStateCurrent.callInProgress) {scaleDown.start();} // если звонок ещё не идёт, то звонок пришёл и анимируем
        }
        // An outgoing call has nothing to answer, so the answer button and its backdrop are hidden
        // and the hang-up button is centred.
        if (mInfoCallTrue.callType == CallTypeInf.callOutcomingAudio) {
            txtStateCall.setText(R.string.txtStateCallOut);
            layTrans();
            buttonAnswerOn.setEnabled(false);
            buttonAnswerOn.setVisibility(View.INVISIBLE);
            imgBack.setVisibility(View.INVISIBLE);
            buttonAnswerOn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(MyKnock.getAppContext(), R.color.colorDarkLightPrimary)));
        }
        // Tint blue when a headset is connected, neutral otherwise; the check runs on every
        // redraw.
        bluetoothMicHeadset = isBluetoothHeadsetConnected();
        if (bluetoothMicHeadset) {
            buttonBluetooth.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(MyKnock.getAppContext(), R.color.colorBlue)));
        } else {
            buttonBluetooth.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(MyKnock.getAppContext(), R.color.colorDarkLightPrimary)));
        }
        // While connecting, the timer shows a text string; in progress it shows raw seconds, e.g.
        // "61", until the next runCallTimer tick writes "00:01:02".
        if (mInfoCallTrue.callStateCurrent != CallStateCurrent.callInProgress) {
            txtTimeCall.setText(R.string.connect_info);
        }else {
            txtTimeCall.setText(String.valueOf(timerCall));
        }
        if (mInfoCallTrue.callStateCurrent == CallStateCurrent.callInProgress) {
            layTrans();
        }

        // A paused call overrides the timer text with the pause label and the seconds, and tints
        // the pause button red.
        if (mInfoCallTrue.callStateCurrent == CallStateCurrent.callInPause) { // звонок на паузе
            txtTimeCall.setText(getString(R.string.txtCall_pause) + " - " + String.valueOf(timerCall));
            buttonPauseCall.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(MyKnock.getAppContext(), R.color.colorRed)));
        } else {
            buttonPauseCall.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(MyKnock.getAppContext(), R.color.colorDarkLightPrimary)));
        }

        if (mAudioManager != null) {
            // Any difference between the live speakerphone state and the baseline counts as the
            // speaker being on, so the button tint and speaker_true follow it.
            if (isSpeakerPhoneOn != mAudioManager.isSpeakerphoneOn()) {
                speaker_true = true;
                buttonSpeaker.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(MyKnock.getAppContext(), R.color.colorPrimaryGray)));

            } else {
                speaker_true = false;
                buttonSpeaker.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(MyKnock.getAppContext(), R.color.colorDarkLightPrimary)));
            }
            try {Thread.sleep(500);} catch (InterruptedException ignored) {}
        }
    }
    /**
     * Wires every call button; calling it again replaces each listener, since each setter holds
     * only one listener.
     */
    public void buttonStateOnCall() {

        buttonSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpeakerOn();
            }
        });
        // Answering is done by dragging the button: it follows the finger within a small area,
        // snaps home on release, and answers if released far enough from the start.
        buttonAnswerOn.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                // Raw screen coordinates are used so the values do not shift as the button itself
                // moves under the finger.
                final int X = (int) event.getRawX();
                final int Y = (int) event.getRawY();
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // не знаю почему, но без этого параметра не отрисовуются изменения.
                    ConstraintLayout.LayoutParams lParamsEnd = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                    fdX = X;
                    fdY = Y;
                    // Restores the home margins captured on the first touch, so the button returns
                    // to its place after every release.
                    lParamsEnd.leftMargin = fX;
                    lParamsEnd.topMargin = fY;
                    lParamsEnd.bottomMargin = fY2;
                    view.setLayoutParams(lParamsEnd); // при отпускании пальца, возврат на своё прежнее место

                    // Answers when the finger moved more than 20 px on either axis; e.g. down at
                    // (100,500), up at (130,505) gives 30 px on x, so the call is answered.
                    if ((Math.abs(dX - fdX) > 20) | (Math.abs(dY - fdY) > 20)) {
                        // Returns false while a permission request is pending, so after granting
                        // the microphone the user has to drag again to answer.
                        if (requestAudioPermissions()) {
                            if (mLisenService != null) {
                                Log.d(LOG_TAG, "[buttonAnswerOn] Создали AnswerCall отправили в сервис");
                                if (mInfoCallTrue != null) {
                                    // Refreshes the call data from the service before redrawing,
                                    // so the title and type match the call being answered.
                                    mInfoCallTrue = mLisenService.ActionReturnDataCall();
                                    Log.d(LOG_TAG, "[buttonAnswerOn] UDI [" + mInfoCallTrue.callUID + "]");
                                    Log.d(LOG_TAG, "[buttonAnswerOn] mLisenService.ActionReturnDataCall");
                                    InfoStateOnButton();
                                } else {
                                    Log.d(LOG_TAG, "[buttonAnswerOn] Вернул NULL mLisenService.ActionReturnDataCall");
                                }

                                // Tells the service to answer, then the local screen switches to
                                // talk mode below.
                                mLisenService.ActionCallUser("AnswerCall", "AnswerCall", "");

                                // cancel stops the pulse and rewinding to time 0 with fresh start
                                // values puts the image back at normal size.
                                if (scaleDown.isRunning()) {
                                    scaleDown.cancel();
                                    scaleDown.setCurrentPlayTime(0);
                                    scaleDown.setupStartValues();
                                }
                                modeRingTone = false;
                                buttonAnswerOn.setEnabled(false);
                                buttonAnswerOn.setVisibility(View.INVISIBLE);
                                imgBack.setVisibility(View.INVISIBLE);
                                buttonAnswerOn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(MyKnock.getAppContext(), R.color.colorDarkLightPrimary)));
                                // Shows the in-call controls and starts the talk timer, unless one
                                // is already running.
                                startCall(); // Начали [] разговор.
                            } else {
                                Log.d(LOG_TAG, "[buttonAnswerOn] mLisenService == null");
                            }
                        }
                    }
                }

                // Finger-down stores the start point and grip offsets that the move and release
                // branches read.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    ConstraintLayout.LayoutParams lParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                    dX = X;
                    dY = Y;
                    mX = X - lParams.leftMargin;
                    mY = Y - lParams.topMargin;
                    mY2 = Y + lParams.bottomMargin;
                    if (firstDown) {
                        firstDown = false;
                        fX = lParams.leftMargin;
                        fY = lParams.topMargin;
                        fY2 = lParams.bottomMargin;
                    }
                }

                // The button follows the finger only while it is under 50 px from the start on
                // both axes; e.g. down at x 100, move to 140 follows, move to 160 leaves the last
                // position.
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                    fdX = X;
                    fdY = Y;
                    if ((Math.abs(dX - fdX) < 50) & (Math.abs(dY - fdY) < 50)) {
                        layoutParams.leftMargin = X - mX;
                        layoutParams.topMargin = Y - mY;
                        layoutParams.bottomMargin = mY2 - Y;
                    }

                    view.setLayoutParams(layoutParams);
                }
                // Returning false leaves the event unconsumed so the view's own handling still
                // runs.
                return false;
            }
        });

        buttonAnswerOff.setOnClickListener(new View.OnClickListener() {// Отбой
            @Override
            public void onClick(View view) {
                Log.d(LOG_TAG, "[buttonAnswerOff] Нажали кнопку");
                // weCallOff is set before sendOffCall so it already reads true while the hang-up
                // is being processed.
                weCallOff = true;
                sendOffCall();
            }
        });
// включение и выключение блютуз гарнитуры
        buttonBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without Bluetooth permission the button only asks for it; toggling needs
                // isBluetoothTrueUse.
                if (isBluetoothTrueUse) {
                    // Re-reads the headset state first, so a headset that dropped since the last
                    // redraw is shown as off.
                    if (bluetoothAdapter != null) {bluetoothMicHeadset = isBluetoothHeadsetConnected();
                    // мы дали разрешение но блютуз выкл отключаем кнопку
                        if (!bluetoothMicHeadset) {// если Блютуз выключен
                            buttonBluetooth.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(MyKnock.getAppContext(), R.color.colorDarkLightPrimary)));
                        }
                    }
                    if (bluetoothAdapter != null) {
                        // Toggles headset use: on means turn it off and tell the service; off
                        // means try to bring the headset up and poll for it.
                        if (bluetoothEnable) { // используем блютуз?
                            bluetoothEnable = false;
                            buttonBluetooth.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(MyKnock.getAppContext(), R.color.colorDarkLightPrimary)));

                            if (mLisenService != null) {
                                Log.d(LOG_TAG, "[buttonBluetooth] действие отправили в сервис bluetoothHeadSetDisconnect");
                                // The service does the actual audio routing away from the headset.
                                mLisenService.bluetoothHeadSetDisconnect();
                            }

                            return_action_blutooth = false;
                            Log.d(LOG_TAG, "[buttonBluetooth] bluetoothAdapter.disable");
                        } else {
                            waitLenBlue = 0;
                            bluetoothEnable = true;
                            // Enables the adapter when it is already on or the connect permission
                            // is held; otherwise nothing below runs and only bluetoothEnable
                            // changes.
                            if (bluetoothAdapter.isEnabled() || ActivityCompat.checkSelfPermission(callContext, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {

                                bluetoothAdapter.enable();
                                return_action_blutooth = true;
                                // A poll is started only when no wait handler exists yet, so
                                // repeated presses do not start a second poll chain.
                                if (mHandlerTimeWait == null) {
                                    mHandlerTimeWait = new Handler();
                                    mHandlerTimeWait.postDelayed(runWaitBluetooth, TIMER_INTERVAL_SECOND);
                                }
                                if (mLisenService != null) {
                                    Log.d(LOG_TAG, "[buttonBluetooth] bluetooth действие отправили  в сервис bluetoothHeadSet");
                                    // The service is told at once; runWaitBluetooth tells it again
                                    // once a headset shows up as connected.
                                    mLisenService.bluetoothHeadSet();
                                }
                                Log.d(LOG_TAG, "[buttonBluetooth] bluetoothAdapter.enable");
                            }
                        }
                    }
                } else {
                    // Uses request code 1 with the API 31 Bluetooth permission pair.
                    ActivityCompat.requestPermissions((Activity) callContext, BLUETOOTH_PERMISSIONS_S, 1);
                }
            }
        });

        buttonPauseCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pauseCallThread holds the current hold state, so the same button both pauses and
                // resumes, with a red tint while on hold.
                if (!pauseCallThread) {
                    pauseCall();
                    buttonPauseCall.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(MyKnock.getAppContext(), R.color.colorRed)));
                    Log.d(LOG_TAG, "[buttonPauseCall] pauseCall");
                } else {
                    unPauseCall();
                    buttonPauseCall.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(MyKnock.getAppContext(), R.color.colorDarkLightPrimary)));
                    Log.d(LOG_TAG, "[buttonPauseCall] unPauseCall");
                }
            }
        });
    }

    /**
     * Hang-up path shared by the button, the back key and onDestroy: notify the service, stop the
     * pulse, stop the timer, then finish only if activityCallTrue is false.
     */
    public void sendOffCall() {
        Log.d(LOG_TAG, "[sendOffCall] Нажали кнопку");
        if (mLisenService != null) {
            Log.d(LOG_TAG, "[sendOffCall] Создали CompleteCall отправили в сервис");
            // Skipped when the service is not bound, in which case only the local screen is reset.
            mLisenService.ActionCallUser("CompleteCall", "CompleteCall", ""); //маякнул серверу о завершении звонка
        }
        if (scaleDown.isRunning()) {
            scaleDown.cancel();
            scaleDown.setCurrentPlayTime(0);
            scaleDown.setupStartValues();
        }
        // Back to ringtone mode, so volume keys no longer change call volume once the call has
        // ended.
        modeRingTone = true;
        endCall();// по кнопке отбой
        // processExtraData sets activityCallTrue for the launch intent in onCreate, so for a
        // normally created screen this finish is skipped and the screen stays until finished
        // elsewhere, e.g. by a Finish intent.
        if (!activityCallTrue) {
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }

    // Изменения регулировки ГРОМКОСТИ кнопками телефона
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys are always consumed by returning true; any other key returns false.
        int mode = mAudioManager.getMode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (!modeRingTone) {
                    // In a call or communication mode adjustVolume lets the system pick the active
                    // stream; otherwise the stream in modeAudioManager is changed directly.
                    if ((mode == AudioManager.MODE_IN_COMMUNICATION) | (mode == AudioManager.MODE_IN_CALL)) {
                        mAudioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    } else {
                        mAudioManager.adjustStreamVolume(modeAudioManager, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    }
                } else {
                    // While ringing, volume down only silences the ringtone in the service,
                    // without changing any volume.
                    if (mLisenService != null) {
                        mLisenService.MuteRingTone();
                        Log.d(LOG_TAG, "[onKeyDown] mLisenService.MuteRingTone");
                    }
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (!modeRingTone) {
                    if ((mode == AudioManager.MODE_IN_COMMUNICATION) | (mode == AudioManager.MODE_IN_CALL)) {
                        mAudioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    } else {
                        mAudioManager.adjustStreamVolume(modeAudioManager, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    }
                }
                return true;
            default:
                return false;
        }
    }

    //    SENSOR
    SensorEventListener proximitySensorEventListener = new SensorEventListener() {
        // если мы не закрыты или закрыты
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) { }

        // Blanks the screen when something is close to the sensor and restores it when nothing is.
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                    // If the value from the proximity sensor is 0, then we are very close to the phone so turn the screen black.
                    if (event.values[0] == 0) {
                        // FLAG_KEEP_SCREEN_ON is set in both branches, so the window keeps the
                        // screen on until the proximity wake lock switches it off.
                        params.flags = params.flags | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                        params.screenBrightness = 0;
                        getWindow().setAttributes(params);
                        // Swaps to a proximity wake lock, which lets the system turn the display
                        // off while the sensor is covered.
                        turnOffScreen();// выключаем нейтрализуем экран
                    } else {
                        // если вернулся в нормальное состояние то
                        params.flags = params.flags | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON; // оставляем во включеном состоянии
                        params.screenBrightness = -1; // возвращаем яркость как до использования датчика приближения
                        getWindow().setAttributes(params);
                        // Swaps back to the partial wake lock that wakes the device when acquired.
                        turnOnScreen();
                    }
                }
            }
        }
    };

    /**
     * Applies the same window flags as onCreate, letting the call screen show over the lock screen
     * and turn the display on.
     */
    public void ScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
    }

    /**
     * Clears exactly the flags ScreenOn sets, so the window behaves like a normal activity again.
     */
    public void ScreenOff() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
    }

    /**
     * Toggles the speakerphone and button tint; turning it on also caps the call stream at
     * maxSpeakerVolume when the current index is above it, while turning it off leaves the volume
     * as is.
     */
    public void SpeakerOn() {
        int curr = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL); // достаём  текущий уровень громкости
        if (mAudioManager != null) {
            if (!speaker_true) {
                speaker_true = true;
                mAudioManager.setSpeakerphoneOn(speaker_true);
                // показываем что мы использует громкоговоритель
                buttonSpeaker.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(MyKnock.getAppContext(), R.color.colorPrimaryGray)));

                // Only lowers the volume, never raises it; flag 0 changes it without showing the
                // system volume UI.
                if (curr > maxSpeakerVolume) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxSpeakerVolume, 0);
                }
            } else {
                speaker_true = false;
                mAudioManager.setSpeakerphoneOn(speaker_true);
                buttonSpeaker.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(MyKnock.getAppContext(), R.color.colorDarkLightPrimary)));
            }
            try {Thread.sleep(500);} catch (InterruptedException ignored) {}
            Log.d(LOG_TAG, "[newClick] Громкость sb2value [" + maxCallVolume + "] curr [" + curr + "] max [" + maxSpeakerVolume + "]");
        }
    }

    /**
     * setIntent makes getIntent return this newest intent, and processExtraData then handles its
     * commands just like the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        processExtraData(intent);
    }

    /**
     * Reads the intenCall command and contact extras; an intent without intenCall only records
     * intenRecv and sets activityCallTrue, leaving the screen unchanged.
     */
    private void processExtraData(Intent intent) {
        String intenCall = intent.getStringExtra("intenCall");
        intenRecv = intent.getStringExtra("intenRecv");
        Log.d(LOG_TAG, "[processExtraData] получили intenCall[" + intenCall + "]");
        // Set for every intent, including the launch one, so sendOffCall does not finish the
        // screen afterwards.
        activityCallTrue = true;
        if (intenCall != null) {
            // Each command is tested separately; the values differ, so at most one of these
            // branches runs per intent.
            if (intenCall.equals("BeginTimeCall")) { // начинаем звонок
                Log.d(LOG_TAG, "[processExtraData] получили intent BeginTimeCall");
                // BeginTimeCall starts the talk timer without telling the service anything.
                startCall();
            }
            if (intenCall.equals("AnswerCall")) { // отвечаем на звонок
                Log.d(LOG_TAG, "[processExtraData] получили intent AnswerCall");
                // Answers only when the service is already bound; otherwise the command is only
                // logged.
                if (mLisenService != null) {
                    Log.d(LOG_TAG, "[buttonAnswerOn] Создали AnswerCall отправили в сервис");
                    mLisenService.ActionCallUser("AnswerCall", "AnswerCall", "");

                    if (scaleDown.isRunning()) {
                        scaleDown.cancel();
                        scaleDown.setCurrentPlayTime(0);
                        scaleDown.setupStartValues();
                    }
                    buttonAnswerOn.setEnabled(false);
                    buttonAnswerOn.setVisibility(View.INVISIBLE);
                    imgBack.setVisibility(View.INVISIBLE);
                    buttonAnswerOn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(MyKnock.getAppContext(), R.color.colorDarkLightPrimary)));
                    startCall();
                } else {
                    Log.d(LOG_TAG, "[buttonAnswerOn] mLisenService == null");
                }
            }
            // Tells the service the call is complete, stops the pulse and closes at once with the
            // slide animation.
            if (intenCall.equals("FinishCall")) { // конец звонка
                Log.d(LOG_TAG, "[processExtraData] получили intent FinishCall");
                if (mLisenService != null) {
                    Log.d(LOG_TAG, "[buttonAnswerOff] Создали CompleteCall отправили в сервис");
                    mLisenService.ActionCallUser("CompleteCall", "CompleteCall", "");
                }
                if (scaleDown.isRunning()) {
                    scaleDown.cancel();
                    scaleDown.setCurrentPlayTime(0);
                    scaleDown.setupStartValues();
                }
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
            // The other side ended an incoming call, so only the screen is closed; the service is
            // not notified.
            if (intenCall.equals("FinishCallIn")) { // конец звонка нам звонили
                Log.d(LOG_TAG, "[processExtraData] получили intent FinishCallIn");
                if (scaleDown.isRunning()) {
                    scaleDown.cancel();
                    scaleDown.setCurrentPlayTime(0);
                    scaleDown.setupStartValues();
                }
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
            // Shows a red busy notice and disables hang-up, then closes after 2.5 s so the user
            // can read the notice.
            if (intenCall.equals("FinishCallOutBusy")) { // конец звонка мы звонили
                Log.d(LOG_TAG, "[processExtraData] получили intent FinishCallOutBusy");
                if (txtTimeCall != null) {
                    txtTimeCall.setTextColor(ColorStateList.valueOf(Color.RED));
                    txtTimeCall.setText(getResources().getString(R.string.call_abonent_busy));
                }
                if (scaleDown.isRunning()) {
                    scaleDown.cancel();
                    scaleDown.setCurrentPlayTime(0);
                    scaleDown.setupStartValues();
                }
                buttonAnswerOff.setEnabled(false);
                // The Handler is bound to the main looper, so finish runs on the UI thread after
                // the delay.
                new Handler().postDelayed(() -> {
                    finish();
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }, 2500);
            }
            // Same flow as the busy case, with the not-online text.
            if (intenCall.equals("FinishCallOutNotOnline")) { // конец звонка мы звонили
                Log.d(LOG_TAG, "[processExtraData] получили intent FinishCallOutNotOnline");
                if (txtTimeCall != null) {
                    txtTimeCall.setTextColor(ColorStateList.valueOf(Color.RED));
                    txtTimeCall.setText(getResources().getString(R.string.call_abonent_notonline));
                }
                if (scaleDown.isRunning()) {
                    scaleDown.cancel();
                    scaleDown.setCurrentPlayTime(0);
                    scaleDown.setupStartValues();
                }
                buttonAnswerOff.setEnabled(false);
                new Handler().postDelayed(() -> {
                    finish();
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }, 2500);
            }
            // The outgoing call ended, so the screen closes immediately without a notice.
            if (intenCall.equals("FinishCallOut")) { // конец звонка мы звонили
                Log.d(LOG_TAG, "[processExtraData] получили intent FinishCallOut");
                if (scaleDown.isRunning()) {
                    scaleDown.cancel();
                    scaleDown.setCurrentPlayTime(0);
                    scaleDown.setupStartValues();
                }
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
            // Same delayed close as the busy case, with the text for a call that was not picked
            // up.
            if (intenCall.equals("FinishCallOutIn")) { // конец звонка мы звонили и нам не взяли трубку
                Log.d(LOG_TAG, "[processExtraData] получили intent FinishCallOutIn");
                if (txtTimeCall != null) {
                    txtTimeCall.setTextColor(ColorStateList.valueOf(Color.RED));
                    txtTimeCall.setText(getResources().getString(R.string.call_abonent_cancel));
                }
                if (scaleDown.isRunning()) {
                    scaleDown.cancel();
                    scaleDown.setCurrentPlayTime(0);
                    scaleDown.setupStartValues();
                }
                buttonAnswerOff.setEnabled(false);
                new Handler().postDelayed(() -> {
                    finish();
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }, 2500);
            }
            // A pause command is only logged; holding is driven by the pause button.
            if (intenCall.equals("PauseCall")) { // поставить на паузу
                Log.d(LOG_TAG, "[processExtraData] получили intent PauseCall");
            }

            // Contact data from the intent; the avatar id is read under the key "fUDContact".
            String fNameUserCall = intent.getStringExtra("fNameUserCall");
            String fTypeCall = intent.getStringExtra("fTypeCall");
            String fUIDContact = intent.getStringExtra("fUIDContact");
            String fIDContact = intent.getStringExtra("fUDContact");
            String fAnswerOn = intent.getStringExtra("fAnswerOn");

            String fCall = intent.getStringExtra("intenCall");

            boolean screen_on = false;
            intent.getBooleanExtra("call_in_app", screen_on);
            if (!screen_on) {ScreenOn();}
            if (fCall != null && fCall.equals("FinishCall")) {
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
            // A null name leaves the static title unchanged, so it may still show a title set
            // earlier; an empty name falls back to the UID.
            if (fNameUserCall != null) {
                if (fNameUserCall.equals("")) {
                    setTitleCall(fUIDContact);
                } else {
                    setTitleCall(fNameUserCall);
                }
            }
            if ((fIDContact != null && !fIDContact.equals(""))) {
                // Unlike the reconnect path, the avatar here is shown as decoded, without
                // rounding.
                File fileAvatar = new File(ProvideBase.PathStorageImage + '/' + fIDContact + "image.avatar");
                if (fileAvatar.exists()) {
                    Bitmap photoImageAva = BitmapFactory.decodeFile(fileAvatar.getAbsolutePath());
                    imageContact.setImageBitmap(photoImageAva);
                }
                Log.d(LOG_TAG, "[processExtraData] fileAvatar = [" + fileAvatar.getAbsolutePath() + "]");

            }
            Log.d(LOG_TAG, "[processExtraData] fIDContact = [" + fIDContact + "]");

            // Any non-null type other than callIncomingAudio, including callIncomingVideo, first
            // takes the else branch and hides the answer button; the video block below then shows
            // it again.
            if (fTypeCall != null) {
                if (fTypeCall.equals("callIncomingAudio")) {
                    txtStateCall.setText(R.string.txtStateCallIn);
                    scaleDown.start();
                    buttonAnswerOn.setEnabled(true);
                    buttonAnswerOn.setVisibility(View.VISIBLE);
                    imgBack.setVisibility(View.VISIBLE);
                    buttonAnswerOn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(MyKnock.getAppContext(), R.color.colorGreen)));
                    if (mAudioManager.getMode() == 100) {
                        mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    }
                } else {
                    txtStateCall.setText(R.string.txtStateCallOut);
                    buttonAnswerOn.setEnabled(false);
                    buttonAnswerOn.setVisibility(View.INVISIBLE);
                    imgBack.setVisibility(View.INVISIBLE);
                    buttonAnswerOn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(MyKnock.getAppContext(), R.color.colorDarkLightPrimary)));
                }
            }
            // A video call reuses the incoming layout with its own state text, green answer button
            // and pulse.
            if (fTypeCall != null && fTypeCall.equals("callIncomingVideo")) {
                txtStateCall.setText(R.string.txtStateCallVideo);
                scaleDown.start();
                buttonAnswerOn.setEnabled(true);
                buttonAnswerOn.setVisibility(View.VISIBLE);
                imgBack.setVisibility(View.VISIBLE);
                buttonAnswerOn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(MyKnock.getAppContext(), R.color.colorGreen)));
                if (mAudioManager.getMode() == 100) {mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);}
            }
            // Runs for every intent with a command, showing whatever TitleCall now holds.
            callerName.setText(TitleCall); // UID
        }
    }

    /**
     * Assigned in onCreate before the first bind; onStart and onResume reuse the same object,
     * which onStop passes to unbindService.
     */
    ServiceConnection mConnection;

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(LOG_TAG, "[onStart]");
        // Rebinds each time the screen becomes visible, since onStop unbinds.
        bindService(mIntent, mConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(LOG_TAG, "[onStop]");
        // mBounded only becomes true in onServiceConnected, so the unbind is skipped until the
        // connection has been reported.
        if (mBounded) {
            unbindService(mConnection);
            mBounded = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Restores the audio state saved at creation, then releases resources and, if a call is
        // still running, hangs it up.
        super.onDestroy();
        mAudioManager.setSpeakerphoneOn(isSpeakerPhoneOn);
        mAudioManager.setMode(oldAudioMode);
        mAudioManager.setRingerMode(oldRingerMode);

        Log.d(LOG_TAG, "[onDestroy]");
        // release() throws if the lock is not held; turnOnScreen and turnOffScreen release the
        // lock they replace, so only the current one is still held here.
        wakeLock.release();
        // Must match the registration on the application context in onCreate.
        MyKnock.getAppContext().unregisterReceiver(mReceiver);
        // Looks the sensor up again so the listener is removed only when one exists.
        myProximitySensor = mySensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (myProximitySensor != null) {
            mySensorManager.unregisterListener(proximitySensorEventListener, myProximitySensor);
        }
        // Если мы закрыли приложение и ждём ответ а пользователь нажал кнопку закрыть
        if (!activityCallTrue) {
            Log.d(LOG_TAG, "[onDestroy] activityCallTrue = false");
            sendOffCall();
        } else {
            // A call that is running or still being placed is ended through sendOffCall when the
            // screen is destroyed.
            if (callinprogress) {
                Log.d(LOG_TAG, "[onDestroy] callinprogress = true");
                sendOffCall();
            } else {
                Log.d(LOG_TAG, "[onDestroy] callinprogress = false");
            }
        }

        if (MainAppTrue) {
            // Called from the UI thread, runOnUiThread runs the reload immediately rather than
            // queueing it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProvideBase mProvideBase = new ProvideBase(MyKnock.getAppContext());
                    try {
                        mProvideBase.LoadCalls(); // загрузить звонки
                    } catch (Exception exLoadChats) {
                        // A failed reload is only logged, so destroying the screen never throws
                        // from here.
                        Log.d(LOG_TAG, "Ошибка LoadCalls[" + exLoadChats.getMessage() + "]");

                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "[onResume] onResume");
        // Marks that the screen has been resumed, so the next service connection reloads the call
        // data.
        resumeAct = true;
        bindService(mIntent, mConnection, BIND_AUTO_CREATE);
    }

    /* при нажатии на кнопку назад закрываем */
    public void onBackPressed() {
        Log.d(LOG_TAG, "[onBackPressed] click");
        sendOffCall();
    }

    /**
     * Returns true only when RECORD_AUDIO is already granted; otherwise it starts a request, with
     * a toast first when a rationale should be shown, and returns false.
     */
    private Boolean requestAudioPermissions() {
        Boolean TrueReq = false;
        if (ContextCompat.checkSelfPermission(callContext, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            Log.d(LOG_TAG, "[requestAudioPermissions] Проверяем разрешение к микрофону");
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.RECORD_AUDIO)) {
                Toast.makeText(this, "Для совершения звонков нужно разрешение на запись", Toast.LENGTH_LONG).show();
                Log.d(LOG_TAG, "[requestAudioPermissions] Делаем запрос к микрофону");
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_RECORD_AUDIO);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_RECORD_AUDIO);
                // MY_PERMISSIONS_RECORD_AUDIO ранее установленная константа
                Log.d(LOG_TAG, "[requestAudioPermissions] Делаем запрос к микрофону НЕЗНАЮ");
            }
        } else if (ContextCompat.checkSelfPermission(callContext, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            Log.d(LOG_TAG, "[requestAudioPermissions] Разрешили доступ к микрофону");
            TrueReq = true;
        }
        return TrueReq;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_RECORD_AUDIO: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Boolean TrueReq = true;
                    Log.d(LOG_TAG, "[onRequestPermissionsResult] Доступ разрешен к микрофону [" + String.valueOf(grantResults[0]) + "]");
                } else {
                    Log.d(LOG_TAG, "[onRequestPermissionsResult] Отказано в доступе к микрофону [" + (grantResults.length > 0 ? String.valueOf(grantResults[0]) : "") + "]");
                    Toast.makeText(this, "Отказано в доступе к микрофону", Toast.LENGTH_LONG).show();
                    Boolean TrueReq = false;
                }
                return;
            }
        }
    }

    //    --------------------//
    protected void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("Camera Background");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    /**
     * quitSafely lets queued work finish, and join waits for the thread to end; the fields are
     * cleared only if that wait was not interrupted.
     */
    protected void stopBackgroundThread() {
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the clockwise rotation that makes a JPEG upright, rounding the device angle to a
     * multiple of 90; unknown orientation gives 0.
     */
    private int getJpegOrientation(CameraCharacteristics c, int deviceOrientation) {
        if (deviceOrientation == OrientationEventListener.ORIENTATION_UNKNOWN) return 0;
        // Unboxed from the camera's characteristics; a camera that does not report it would throw
        // here.
        int sensorOrientation = c.get(CameraCharacteristics.SENSOR_ORIENTATION);

        // Round device orientation to a multiple of 90
        deviceOrientation = (deviceOrientation + 45) / 90 * 90;

        // Reverse device orientation for front camera
        boolean facingFront = c.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT;
        // Front camera example: device 100 rounds to 90, becomes -90, and a sensor at 270 gives
        // (270 - 90 + 360) % 360 = 180.
        if (facingFront) deviceOrientation = -deviceOrientation;

        // Calculate desired JPEG orientation relative to camera orientation to make
        // the image upright relative to the device orientation
        int jpegOrientation = (sensorOrientation + deviceOrientation + 360) % 360;

        return jpegOrientation;
    }

    protected void createCameraPreview() {
        try {
            // Called from onOpened, after the texture listener has seen the texture, so the
            // texture exists by now.
            SurfaceTexture texture = texViewSelf.getSurfaceTexture();
            assert texture != null;
            // 320x240 matches the encoder size set in setUpMediaCodec, so preview and encoder get
            // frames of the same size.
            texture.setDefaultBufferSize(320, 240);

            Surface surface = new Surface(texture);

            captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            captureRequestBuilder.addTarget(surface);
            // The encoder surface must already exist; the same frames go to the preview and to the
            // encoder.
            captureRequestBuilder.addTarget(mEncoderSurface); // Закодировать

//           соединим наш кодировщик и превью камеры
            cameraDevice.createCaptureSession(Arrays.asList(surface, mEncoderSurface),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
                            // The camera may have been closed while the session was configuring;
                            // then no preview is started.
                            if (null == cameraDevice) return;
                            cameraCaptureSessions = cameraCaptureSession;
                            updatePreview();
                        }

                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                            Toast.makeText(MyKnock.getAppContext(), "Configuration change", Toast.LENGTH_SHORT).show();
                        }
                    }, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks a camera, reads its stream sizes, and opens it only when the CAMERA permission is
     * held.
     */
    private void openCamera() {
        CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        Log.d(LOG_TAG, "is camera open");
        try {// используем 1 или 0 камеру
            if (mSelfTrue) {
                // Index 1 is used for the self view and index 0 otherwise; a device with a single
                // camera uses index 0 for both.
                String[] cameraIds = cameraManager.getCameraIdList();
                cameraId = cameraIds[cameraIds.length > 1 ? 1 : 0];
            } else {
                // The first listed camera is used when the self view is off.
                cameraId = cameraManager.getCameraIdList()[0];
            }
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            assert map != null;
            // Keeps the first output size the camera lists for SurfaceTexture.
            imageDimension = map.getOutputSizes(SurfaceTexture.class)[0];

            // Without CAMERA the permissions are requested and the camera is not opened; a missing
            // WRITE_EXTERNAL_STORAGE alone does not keep it closed.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA_PERMISSION);
                return;
            }
            // The result arrives in stateCallback, which then builds the preview.
            cameraManager.openCamera(cameraId, stateCallback, null);

        } catch (CameraAccessException e) {
            e.getMessage();
        }
        Log.d(LOG_TAG, "openCamera X");
    }

    /**
     * Sets automatic 3A control and starts the repeating preview request that feeds both surfaces.
     */
    protected void updatePreview() {
        if (cameraDevice == null) {
            Log.e(LOG_TAG, "updatePreview error, return");
        }
        captureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
        try {
            // With mBackgroundHandler null, the capture callbacks go to the calling thread's
            // looper.
            cameraCaptureSessions.setRepeatingRequest(captureRequestBuilder.build(), null, mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes and clears the device and image reader so a later open starts from null fields.
     */
    private void closeCamera() {
        if (null != cameraDevice) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (null != imageReader) {
            imageReader.close();
            imageReader = null;
        }
    }

    /**
     * Sets up an H.264 encoder fed from a surface: 320x240, 350 kbit/s, 24 fps, a key frame every
     * 3 s, i.e. every 72 frames.
     */
    private void setUpMediaCodec() {
        try {
            mCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        } catch (Exception ex) {
            Log.i(LOG_TAG, "а нету кодека");
        }
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        // COLOR_FormatSurface means the input comes from a Surface rather than from input buffers,
        // so onInputBufferAvailable stays empty.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 350 * 1000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 24); // количество кадров в 1-ю секунду
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3); // интервал между ключевыми кадрами, сек
        mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec allows createInputSurface only after configure and before start, which is why
        // these three calls come in this order.
        mEncoderSurface = mCodec.createInputSurface();
        mCodec.setCallback(new EncoderCallback());
        mCodec.start();
        Log.i(LOG_TAG, "кодек [" + mCodec.getCodecInfo() + "]");
        Log.i(LOG_TAG, "запустили кодек");
    }

    /**
     * Receives encoder output asynchronously and sends each encoded chunk as one UDP datagram.
     */
    private class EncoderCallback extends MediaCodec.Callback {

        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            if (video_true) {
                outPutByteBuffer = mCodec.getOutputBuffer(index);
                // Copies info.size bytes of encoded data from the buffer into a new array that
                // becomes the datagram payload.
                byte[] outData = new byte[info.size];
                outPutByteBuffer.get(outData);
                try {
                    // The packet carries no address, so datagramSocket has to be connected to its
                    // peer before a send, otherwise send throws.
                    DatagramPacket packet = new DatagramPacket(outData, outData.length);
                    datagramSocket.send(packet);
                } catch (IOException ex) {
                    Log.i(LOG_TAG, " не отправился UDP пакет [" + ex.getMessage() + "]");
                }
                // Hands the buffer back to the codec; false means nothing is rendered from it.
                mCodec.releaseOutputBuffer(index, false);
            }
        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            Log.i(LOG_TAG, "Error: " + e);
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            Log.i(LOG_TAG, "encoder output format changed: " + format);
        }
    }

    @Override
    public void onPause() {
        // Stops the camera thread only if it was started.
        if (mBackgroundThread != null) {
            stopBackgroundThread();
        }
        super.onPause();
    }

    /**
     * Builds a system packet for a video room: fills the shared mSystemTPacketV with a hash id,
     * room, recipient, sender, packet 1 of numpack and type, then serializes it; the returned
     * packet has no address.
     */
    public DatagramPacket SenderPacketSystemVideo(String whosnd, String whoanswer, String uidroom, int numpack, byte typems) {
        byte[] dataByteSystem = new byte[213]; // создаём массив данных в 213 байт
        HashText mHashText = new HashText();
        Date date = new Date();
        // HashText512 gets the current date string plus the sender as its text and the sender as
        // the second argument, so the id changes with each call time.
        String strhash = mHashText.HashText512(date.toString() + whosnd, whosnd);
        mSystemTPacketV.SetFUidm(strhash);
        mSystemTPacketV.SetFUidRoom(uidroom); // видео комната
        mSystemTPacketV.SetFDest(whoanswer); // кому
        mSystemTPacketV.SetFOutc(whosnd); // от кого
        mSystemTPacketV.setSumpack(1); // всего пакетов
        mSystemTPacketV.setNumpack(numpack); // номер пака
        mSystemTPacketV.typepack = typems; // тип пакета
        mSystemTPacketV.SetDateSend(date);

        try {
            try {
                // If serialization throws an Exception, the 213-byte zero array created above is
                // sent instead.
                dataByteSystem = mSystemTPacketV.GetByteBuffer();
            } catch (Exception exGetByteBuffer) {
                Log.d(LOG_TAG, "[doInBackground] error  mTPacketA.GetByteBuffer() [" + exGetByteBuffer.getMessage() + "]");
            }
        } catch (Throwable exSend) {
            // Only Errors reach this rethrow, since the inner catch already handles every
            // Exception.
            throw exSend;
        }

        return new DatagramPacket(dataByteSystem, dataByteSystem.length);
    }

    /**
     * Swaps to a partial wake lock with ACQUIRE_CAUSES_WAKEUP; does nothing when no lock exists.
     */
    public void turnOnScreen() {
        if (wakeLock != null) {
            // The previous lock is released before a new one replaces it.
            wakeLock.release();
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Knock::KnockLock");
            wakeLock.acquire();
        }
    }

    /**
     * Swaps to PROXIMITY_SCREEN_OFF_WAKE_LOCK, with which the system turns the display off while
     * the sensor is covered.
     */
    public void turnOffScreen() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "Knock::KnockLock");
            wakeLock.acquire();
        }
    }

    /**
     * Switches the screen into talk mode and starts the one-second timer; the null check keeps a
     * second call, e.g. an intent plus an answer, from starting a parallel timer chain.
     */
    private void startCall() { // начинаем разговор
        modeRingTone = false; // кнопки громкости теперь регулируют громкость разговора
        callinprogress = true;
        buttonSpeaker.setVisibility(View.VISIBLE);
        buttonBluetooth.setVisibility(View.VISIBLE);
        buttonPauseCall.setVisibility(View.VISIBLE);
        layTrans();
        if (mHandlerTimeCall == null) {
            mHandlerTimeCall = new Handler();
            mHandlerTimeCall.postDelayed(runCallTimer, TIMER_INTERVAL_SECOND);
        }
    }

    /**
     * Detaches the hang-up button from its start and end anchors and pins both sides to the
     * parent, which centres it horizontally; beginDelayedTransition animates the move.
     */
    public void layTrans() {
        ConstraintSet setNewConstraint = new ConstraintSet();
        setNewConstraint.clone(constLayout);
        setNewConstraint.clear(R.id.butAnswerOff, ConstraintSet.END);
        setNewConstraint.clear(R.id.butAnswerOff, ConstraintSet.START);
        setNewConstraint.connect(R.id.butAnswerOff, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        setNewConstraint.connect(R.id.butAnswerOff, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
        TransitionManager.beginDelayedTransition(constLayout);
        setNewConstraint.applyTo(constLayout);


    }

    /**
     * Hides the talk controls, stops the timer chain and resets the seconds, so a new call starts
     * counting from 0.
     */
    private void endCall() {
        callinprogress = false; // в этом месте  мы уже не общаемся

        buttonSpeaker.setVisibility(View.INVISIBLE);
        buttonBluetooth.setVisibility(View.INVISIBLE);
        buttonPauseCall.setVisibility(View.INVISIBLE);

        if (mHandlerTimeCall != null) {
            // removeCallbacks drops the pending tick; without it runCallTimer would keep
            // rescheduling itself.
            mHandlerTimeCall.removeCallbacks(runCallTimer);
            mHandlerTimeCall = null;
        }
        timerCall = 0;
    }

    /**
     * Marks the local call as paused so the timer stops counting, then asks the service to hold
     * the call.
     */
    private void pauseCall() {
        mInfoCallTrue.callStateCurrent = CallStateCurrent.callInPause;
        pauseCallThread = true;
        if (mLisenService != null) {mLisenService.sendPauseCall(true);} // отправим в сервис на паузу или с паузы
    }

    /**
     * Marks the call running again so the timer resumes counting, then asks the service to resume.
     */
    private void unPauseCall() {
        mInfoCallTrue.callStateCurrent = CallStateCurrent.callInProgress;
        pauseCallThread = false;
        if (mLisenService != null) {mLisenService.sendPauseCall(false);} // отправим в сервис на паузу или с паузы
    }

    public int getTimeCall() {
        return timerCall; // возвращаем время звонка
    }

    /**
     * Used only as a Runnable on mHandlerTimeCall, so it runs on the main thread; it formats
     * seconds as hh:mm:ss, e.g. 3725 gives "01:02:05", and reschedules itself every second.
     */
    Runnable runCallTimer = new Thread() {
        public void run() {
            stopCallThread = true;
            // While paused the displayed time stays the same but the tick still repeats.
            if (!pauseCallThread) {timerCall++;}
            // timerCall считает секунды
            int hours = timerCall / 3600;
            int minutes = (timerCall % 3600) / 60;
            int seconds = timerCall % 60;
            String textTimerCall = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
            if (txtTimeCall != null) {txtTimeCall.setText(textTimerCall);}
            mHandlerTimeCall.postDelayed(this, TIMER_INTERVAL_SECOND);
            // Keeps the local call data's length in step with the displayed seconds.
            mInfoCallTrue.callLenght = timerCall;
        }
    };

    /**
     * Polls once per second for a headset after Bluetooth was turned on; stops after 15 ticks,
     * about 15 s, or as soon as a headset connects.
     */
    Runnable runWaitBluetooth = new Thread() {
        public void run() {
            waitLenBlue++;
            return_action_blutooth = isBluetoothHeadsetConnected();
            // On connect the service moves audio to the headset and the button turns blue; setting
            // waitLenBlue to 15 ends the poll on this tick.
            if (return_action_blutooth && mLisenService != null) {
                Log.d(LOG_TAG, "[buttonBluetooth] bluetooth действие отправили  в сервис");
                mLisenService.bluetoothHeadSet(); // действие в сервис
                buttonBluetooth.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(MyKnock.getAppContext(), R.color.colorBlue)));
                waitLenBlue = 15;
            }
            if (waitLenBlue >= 15) {
                // A poll that ends without a recorded headset leaves the button in its neutral
                // tint.
                if (!bluetoothMicHeadset) {  // блютуз устройство подключено?
                    buttonBluetooth.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(MyKnock.getAppContext(), R.color.colorDarkLightPrimary)));
                }
                // No reschedule happens in this branch, so removing callbacks only clears anything
                // still queued.
                mHandlerTimeWait.removeCallbacks(runWaitBluetooth);
            } else {
                mHandlerTimeWait.postDelayed(this, TIMER_INTERVAL_SECOND);
            }
            Log.d(LOG_TAG, "[runWaitBluetooth] Wait Bluetooth ON [" + String.valueOf(waitLenBlue) + "]");
        }
    };

    /**
     * Returns false when there is no adapter and true otherwise; when the adapter is on it
     * requests the connect permission if missing and logs each bonded device.
     */
    public boolean checkIfEnable() {

        boolean existance = true;
        Log.d(LOG_TAG, "[checkIfEnable] CHECK IF ENABLE");
        if (bluetoothAdapter == null) {
            Log.d(LOG_TAG, "[checkIfEnable] bluetoothAdapter NULL");
            return false;
        }
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) { /*если включен блютуз*/
                Log.d(LOG_TAG, "[checkIfEnable] bluetoothAdapter.isEnabled");

                int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    // Asks for the API 31 connect permission together with the older BLUETOOTH
                    // permission.
                    String[] permissions = {Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH};
                    ActivityCompat.requestPermissions(CallActivity.this, permissions, 1);
                }
                // получить набор сопряжённых устройств
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                if (pairedDevices.size() > 0) {
                    // Есть сопряжённые устройства. Пройдите через каждое
                    // устройство
                    for (BluetoothDevice device : pairedDevices) {
                        String deviceBTName = device.getName();
                        String deviceBTMajor = device.getAddress();
                        int type = device.getType();
                        Log.d(LOG_TAG, "[checkIfEnable] " + deviceBTName + " " + deviceBTMajor + " type [" + String.valueOf(type) + "] connect state [unknow]");
                    }
                } else {
                    Log.d(LOG_TAG, "[checkIfEnable] No Paired Device.");
                }
            }
        }
        return existance;
    }

    /**
     * True only when an adapter exists, is enabled and its HEADSET profile reports
     * STATE_CONNECTED.
     */
    public boolean isBluetoothHeadsetConnected() {
        if (bluetoothAdapter != null) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // From API 31 the headset state needs BLUETOOTH_CONNECT; without it no headset is
                // reported. Below 31 that permission does not exist and the state is read as is.
                return false;
            }
            return bluetoothAdapter != null && bluetoothAdapter.isEnabled() && (bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_CONNECTED);
        } else {
            return false;
        }
    }

    /**
     * Calls BluetoothDevice.createBond through reflection and returns its result; lookup or
     * invocation failures propagate to the caller as exceptions.
     */
    public boolean createBond(BluetoothDevice btDevice) throws Exception {
        Class<?> deviceClass = Class.forName("android.bluetooth.BluetoothDevice");
        Method createBondMethod = deviceClass.getMethod("createBond");
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
        return returnValue;
    }

    /*
     * *****************  BluetoothReservered *******************
     * Этот код переносит звонок на блютуз устройство или на колонку телефона
     * */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // The filter registered in onCreate lists only the three ACL actions, so the found and
        // discovery-finished branches are logging only.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                Log.d(LOG_TAG, "[BroadcastReceiver] ACTION_FOUND");

            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                if (mLisenService != null) {
                    Log.d(LOG_TAG, "[buttonBluetooth] bluetooth действие отправили  в сервис");
                    // Starts the headset poll when a device connects, no headset is recorded, no
                    // enable is pending and no wait handler exists yet.
                    if (!bluetoothMicHeadset && !return_action_blutooth && mHandlerTimeWait == null) { // если нет работающего таймера
                        mHandlerTimeWait = new Handler();
                        mHandlerTimeWait.postDelayed(runWaitBluetooth, TIMER_INTERVAL_SECOND);
                    }
                  }
                Log.d(LOG_TAG, "[BroadcastReceiver] ACTION_ACL_CONNECTED");

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Log.d(LOG_TAG, "[BroadcastReceiver] ACTION_DISCOVERY_FINISHED");

            } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                Log.d(LOG_TAG, "[BroadcastReceiver] ACTION_ACL_DISCONNECT_REQUESTED");

            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                Log.d(LOG_TAG, "[BroadcastReceiver] ACTION_ACL_DISCONNECTED");
                if (mLisenService != null) {
                    Log.d(LOG_TAG, "[buttonBluetooth] bluetooth действие отправили  в сервис");
                    // A lost headset that was in use clears both flags, lets the service re-route
                    // audio and resets the button tint.
                    if (bluetoothMicHeadset && return_action_blutooth) {
                        bluetoothMicHeadset = false;
                        return_action_blutooth = false;
                        mLisenService.bluetoothHeadSet(); // действие в сервис
                        buttonBluetooth.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(MyKnock.getAppContext(), R.color.colorDarkLightPrimary)));
                    }
                }
            }
        }
    };

}
