/*
 * Records a short video while the user holds a button, then reports the outcome to a JavaScript
 * callback on the active HTML page and closes. The static theme and callBackFun are read here:
 * initTheme dereferences theme, and every reporting path calls callBackFun, so both are expected
 * to be set before the activity starts. onCreate finds the cameras and wires the buttons and
 * VideoTouchListener to VideoRecorderView. It then reacts to the view's RecorderListener events,
 * where recordSuccess stores filePath and totalTime and swaps the record controls for delete and
 * confirm. Confirm sends code 0 with path, time and thumbnail, while cancel and back send code -1.
 */
package com.welmerex.shortvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;

/**
 * 视频录制activity
 *
 */
public class VideoRecordActivity extends Activity {
    /**
     * Camera id whose facing equals CameraInfo.CAMERA_FACING_FRONT, or -1 when none matched.
     * findFrontCamera only writes on a match and never resets it, so a value from an earlier
     * launch survives. While it is -1 the switch-camera button is hidden.
     */
    public static int frontIndex = -1;
    /**
     * Camera id facing back, found the same way as frontIndex; it stays -1 when no camera matched.
     */
    public static int backIndex = -1;
    private VideoRecorderView recoderView;
    private Button btn_delete;
    private Button btn_ok;
    private Button btn_camerachange;
    private Button btn_light;
    private Button videoController;
    /**
     * Set by recordSuccess together with totalTime and sent as "path" and "time" when confirming.
     */
    public String filePath;
    public int totalTime;
    /**
     * Set by VideoTouchListener on ACTION_MOVE when the finger leaves videoController, and read on
     * ACTION_UP to discard the clip instead of saving it. Each ACTION_DOWN resets it to false.
     */
    private boolean isCancel = false;
    private TextView cancel;
    // 主题
    public static String  theme;
    /**
     * JavaScript function that receives one JSON argument, with "code" 0 on confirm or -1 on
     * cancel.
     */
    public static Function callBackFun;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ActivityUtil.setNoTitle(this); 
        
        setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_activity_record"));
        recoderView = (VideoRecorderView) findViewById(Utils
                .getResourcesIdentifier(this, "R.id.recoder"));
        btn_delete = (Button) findViewById(Utils.getResourcesIdentifier(this,
                "R.id.exmobi_record_btn_delete"));
        btn_ok = (Button) findViewById(Utils.getResourcesIdentifier(this,
                "R.id.exmobi_record_btn_ok"));
        btn_camerachange = (Button) findViewById(Utils.getResourcesIdentifier(this,
                "R.id.exmobi_record_camera"));
        btn_light = (Button) findViewById(Utils.getResourcesIdentifier(this,
                "R.id.exmobi_record_light"));
        videoController = (Button) findViewById(Utils.getResourcesIdentifier(this,
                "R.id.exmobi_videoController"));
        cancel = (TextView) findViewById(Utils.getResourcesIdentifier(this,
                "R.id.exmobi_record_cancel"));
        // Must run before the frontIndex check below, which decides whether switching cameras is
        // offered.
        findFrontCamera();

        if (frontIndex == -1) {
            btn_camerachange.setVisibility(View.GONE);
        } else {
            btn_camerachange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recoderView != null) {
                        // Switching camera discards whatever was recorded, so the record button is
                        // shown again; the light button below does the same.
                        recoderView.changeCamera();
                        recoderView.deleteRecord();
                        videoController.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        btn_light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recoderView != null) {
                    recoderView.changeLight();
                    recoderView.deleteRecord();
                    videoController.setVisibility(View.VISIBLE);

                    // The icon follows the state changeLight left: exmobi_record_light while
                    // isLightOn is true, and the _click variant otherwise.
                    if (recoderView.isLightOn) {
                        btn_light.setBackgroundResource(Utils.getResourcesIdentifier(v.getContext(),
                                "R.drawable.exmobi_record_light"));
                    } else {
                        btn_light.setBackgroundResource(Utils.getResourcesIdentifier(v.getContext(),
                                "R.drawable.exmobi_record_light_click"));
                    }
                }
            }
        });

        /* 取消录制 */
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //已录完则提示是否放弃
                if (btn_delete.getVisibility() == View.VISIBLE) {
                    // Nothing is cancelled or reported until the dialog's OK button is pressed;
                    // the return below skips the immediate report.
                    AlertCustomDialog dialog = new AlertCustomDialog(VideoRecordActivity.this, UIbase.AlertType.ALERT_ASK, "是否放弃录制？", "询问", "");
                    dialog.show();
                    dialog.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (recoderView != null) {
                                recoderView.cancelRecord();
                            }

                            // 回调js函数
                            JSONObject jsonData = new JSONObject();
                            try {
                                jsonData.put("code", -1);
                            } catch (JSONException e1) {
                            }

                            // Module 0 is cast to WinManagerModule, and the callback runs on
                            // whichever page is active in its active window.
                            WinManagerModule winModule = (WinManagerModule) EventManager
                                    .getInstance().getModule(0);
                            HtmlPage page = winModule.getActiveWindow().getActivePage();
                            // The callback argument is built by serializing the JSONObject to a
                            // string and parsing it as NativeJson.
                            NativeJson object = new NativeJson(jsonData.toString());
                            page.js_.callJSFunction(callBackFun, new Object[] {
                                    object
                            });

                            finish();
                        }
                    });

                    return;
                } else {
                    // With no finished clip, the recording is cancelled and the -1 report is sent
                    // at once.
                    if (recoderView != null) {
                        recoderView.cancelRecord();
                    }
                }

                // 回调js函数
                JSONObject jsonData = new JSONObject();
                // With a literal key and an int value this put cannot throw, so the empty catch is
                // not reached.
                try {
                    jsonData.put("code", -1);

                } catch (JSONException e1) {

                }
                WinManagerModule winModule = (WinManagerModule) EventManager.getInstance()
                        .getModule(0);
                HtmlPage page = winModule.getActiveWindow().getActivePage();
                NativeJson object = new NativeJson(jsonData.toString());
                page.js_.callJSFunction(callBackFun, new Object[] {
                        object
                });

                finish();
            }
        });

        /* 自己删除录制 */
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recoderView != null) {
                    recoderView.deleteRecord();
                    videoController.setVisibility(View.VISIBLE);
                    // Restores the controls recordSuccess hid; the camera button comes back only
                    // when a front camera was found.
                    btn_camerachange.setVisibility(frontIndex == -1 ? View.GONE : View.VISIBLE);
                    btn_light.setVisibility(View.VISIBLE);
                }
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 回调js函数
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("code", 0);

                } catch (JSONException e1) {

                }

                // data is put into jsonData before it is filled. JSONObject keeps the reference,
                // and the tree is serialized only for the callback, so path, time and thumbnail
                // still appear under "data".
                JSONObject data = new JSONObject();
                try {
                    jsonData.put("data", data);

                } catch (JSONException e1) {

                }

                try {
                    // If filePath or thumbnail is null, put removes the key instead of storing
                    // null, so the page sees no such field.
                    data.put("path", filePath);
                } catch (JSONException e) {

                }

                try {
                    data.put("time", totalTime);
                } catch (JSONException e) {

                }

                try {
                    data.put("thumbnail", recoderView.thumbnail);
                } catch (JSONException e) {

                }

                WinManagerModule winModule = (WinManagerModule) EventManager.getInstance()
                        .getModule(0);
                HtmlPage page = winModule.getActiveWindow().getActivePage();
                NativeJson object = new NativeJson(jsonData.toString());
                page.js_.callJSFunction(callBackFun, new Object[] {
                        object
                });

                finish();
            }
        });

        // The preview is made square with its side equal to the screen width: on a 1080×1920
        // display it becomes 1080×1080. The height in dev[1] is not used.
        ViewGroup.LayoutParams params = recoderView.getLayoutParams();
        int[] dev = getResolution(VideoRecordActivity.this);
        params.width = dev[0];
        params.height = dev[0];
        recoderView.setLayoutParams(params);

        // Recording is driven only by touches on videoController, not by clicks.
        videoController.setOnTouchListener(new VideoTouchListener());
        recoderView.setRecorderListener(new VideoRecorderView.RecorderListener() {

            @Override
            public void videoStop() {

            }

            @Override
            public void videoStart() {
            }

            @Override
            public void recordInit() {
                // Hides delete and confirm until recordSuccess brings them back.
                btn_delete.setVisibility(View.GONE);
                btn_ok.setVisibility(View.GONE);
            }

            @Override
            public void recordCancel() {
                releaseAnimations();
            }

            @Override
            public void recordStart() {

            }

            @Override
            public void recording(int maxtime, int nowtime) {
            }

            @Override
            public void recordSuccess(String videoFile, int totalTime) {
                filePath = videoFile;
                VideoRecordActivity.this.totalTime = totalTime;
                btn_delete.setVisibility(View.VISIBLE);
                btn_ok.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the controls' layout space, so the screen does not shift when
                // they return.
                videoController.setVisibility(View.INVISIBLE);
                btn_camerachange.setVisibility(View.INVISIBLE);
                btn_light.setVisibility(View.INVISIBLE);
            }

            @Override
            public void recordStop() {
            }
        });

        initTheme();
    }

    @Override
    public void onBackPressed() {
        // The back key cancels as the cancel button does, so the page hears of it.
        cancel.performClick();
    }
    
    void initTheme() {
        // Only "light" changes anything, and equalsIgnoreCase lets "LIGHT" match too. Any other
        // value keeps the layout's own colours and drawables.
        if(theme.equalsIgnoreCase("light")) {
            cancel.setTextColor(Color.BLACK);
            btn_camerachange.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_record_camera_light"));
            LinearLayout root =  (LinearLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_record_rootline"));
            int color = Utils.getResourcesIdentifier(this, "R.color.exmobi_record_bgcolor_white");
            // A colour resource id can go to setBackgroundResource because a colour resource
            // resolves to a drawable.
            root.setBackgroundResource(color);
            videoController.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_record_btn_light"));
            btn_delete.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_record_delete_light_d"));
        }
    }
    
    /**
     * Returns {widthPixels, heightPixels} of the default display, or null for a null context.
     * onCreate passes the activity itself, so it gets an array.
     */
    public int[] getResolution(Context context) {
        int[] resolution = new int[2];
        DisplayMetrics dm = new DisplayMetrics();
        if (context == null) {
            return null;
        } else {

            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            resolution[0] = dm.widthPixels;
            resolution[1] = dm.heightPixels;
        }
        return resolution;

    }

    /**
     * Empty hooks called by VideoTouchListener at press, move-out, move-in and release, and by
     * recordCancel; as they stand they have no effect.
     */
    public void releaseAnimations() {
    }

    public void cancelAnimations() {
    }

    public void pressAnimations() {
    }

    public void showPressMessage() {
    }

    public class VideoTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_CANCEL and any other actions fall through untouched.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    recoderView.startRecord();
                    VideoRecordActivity.this.isCancel = false;
                    pressAnimations();
                    break;
                case MotionEvent.ACTION_UP:
                    // The minimum-time check runs before isCancel. With recordMinTime 3 the
                    // threshold is 3000, so a timeCount of 29 gives 2900 and the clip is dropped
                    // with a toast. A timeCount of 30 gives 3000 and passes on to the isCancel
                    // test.
                    if (recoderView.timeCount * 100 < VideoRecorderView.recordMinTime * 1000) {
                        Toast.makeText(v.getContext(),
                                "视频最少录制" + VideoRecorderView.recordMinTime + "秒", Toast.LENGTH_LONG)
                                .show();
                        recoderView.cancelRecord();
                    } else if (isCancel) {
                        recoderView.cancelRecord();
                    } else {
                        recoderView.endRecord();
                    }
                    releaseAnimations();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Event coordinates are relative to videoController, so the box test is 0 < x
                    // < width and 0 < y < height. A point exactly on an edge counts as outside and
                    // marks the gesture for cancel.
                    if (event.getX() > 0
                            && event.getX() < videoController.getWidth()
                            && event.getY() > 0
                            && event.getY() < videoController.getHeight()) {
                        showPressMessage();
                        VideoRecordActivity.this.isCancel = false;
                    } else {
                        cancelAnimations();
                        VideoRecordActivity.this.isCancel = true;
                    }
                    break;
            }
            // Returning false lets the Button's own touch handling run. As a clickable view it
            // claims the gesture, so MOVE and UP keep arriving here.
            return false;
        }
    }

    /**
     * 查找前后摄像头
     */
    @SuppressLint("NewApi")
    @SuppressWarnings({
            "rawtypes", "unchecked"
    })
    private void findFrontCamera() {
        int numberOfCameras;
        // Multiple-camera queries exist only from API 9, so on older systems both indexes stay as
        // they are.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return;
        }

        // 获取摄像头个数
        Object objectNumber = 0;
        // Camera methods are looked up by name through reflection. getNumberOfCameras is static,
        // so the receiver passed to invoke is ignored.
        try {
            Class cameraClass = Camera.class;
            Method[] methods = cameraClass.getMethods();
            for (Method method : methods) {
                String name = method.getName();
                if (name.equals("getNumberOfCameras")) {
                    try {
                        objectNumber = method.invoke(method);
                    } catch (IllegalArgumentException e) {
                        Log.e(e.getMessage());
                    } catch (IllegalAccessException e) {
                        Log.e(e.getMessage());
                    } catch (InvocationTargetException e) {
                        Log.e(e.getMessage());
                    }
                }
            }
        } catch (SecurityException e) {
            Log.e(e.getMessage());
        }
        // If the lookup failed or threw, objectNumber is still 0. The per-camera loop below then
        // does not run, and neither index changes.
        numberOfCameras = Utils.parseObjToInt(objectNumber, 0);

        // 查找前后置摄像头
        Class<?> nativeCamera = null;
        try {
            nativeCamera = Class.forName("android.hardware.Camera");
            int cameraid = 0;
            // For each camera id, a CameraInfo is filled and its facing is compared with the
            // CAMERA_FACING_FRONT and CAMERA_FACING_BACK constants. When several cameras face the
            // same way, the highest id wins. Any exception ends the whole scan, so ids after the
            // failing one are not checked.
            for (cameraid = 0; cameraid < numberOfCameras; cameraid++) {
                Class cameraClass = Camera.class;
                Method[] methods = cameraClass.getMethods();
                for (Method method : methods) {
                    String name = method.getName();

                    if (name.equals("getCameraInfo")) {
                        Class<?> cameraInfoClass = Class.forName("android.hardware.Camera$CameraInfo");
                        Object cameraInfo = cameraInfoClass.getConstructor().newInstance();
                        // getCameraInfo is static and fills the fresh CameraInfo in place, so the
                        // Class passed as receiver is ignored. This still holds after nativeCamera
                        // is reassigned below.
                        method.invoke(nativeCamera, cameraid, cameraInfo);

                        Class<?> navCameraInfoClass = cameraInfo.getClass();
                        nativeCamera = Class.forName("android.hardware.Camera$CameraInfo");
                        // The facing constants are static, so the object passed to getInt and the
                        // null passed to get are ignored.
                        int frontfield = nativeCamera.getField("CAMERA_FACING_FRONT")
                                .getInt(nativeCamera);
                        Field field = navCameraInfoClass.getField("facing");

                        int facing = field.getInt(cameraInfo);
                        if (facing == frontfield) {
                            frontIndex = cameraid;
                        }

                        int backfield = (Integer) nativeCamera.getField("CAMERA_FACING_BACK").get(
                                null);
                        if (facing == backfield) {
                            backIndex = cameraid;
                        }
                    }
                }
            }
        } catch (InstantiationException e) {
            Log.e(e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e(e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.e(e.getMessage());
        } catch (NoSuchFieldException e) {
            Log.e(e.getMessage());
        } catch (SecurityException e) {
            Log.e(e.getMessage());
        } catch (ClassNotFoundException e) {
            Log.e(e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e(e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e(e.getMessage());
        }
    }
}
