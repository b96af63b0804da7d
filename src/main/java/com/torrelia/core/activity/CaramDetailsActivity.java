/*
 * Plays a live camera stream in a landscape, full-screen activity. onCreate reads the channel and
 * a device list from the intent, and getDeviceData picks the camera whose id matches the channel
 * and fills qualityList and streamType from its stream flags. Playback starts only when the
 * surface is created: the callback initializes the shared McpClientProtocalData player on the
 * surface holder and calls startPlay. Player state callbacks update the title and retry on some
 * errors. Quality changes stop and replay with a new stream type, and the full-screen button
 * resizes the surface through the same singleton.
 */
package com.torrelia.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrelia.core.entity.MyDeviceInfoList;
import com.torrelia.core.type.VideoQualityType;
import com.torrelia.core.utils.Utils;
import com.torrelia.indergarten.core.R;
import com.temobi.android.player.TMPCPlayer;
import com.temobi.vcp.protocal.McpClientProtocalData;
import com.temobi.vcp.sdk.data.CameraInfo;
import com.temobi.vcp.sdk.data.CommInfo;
import com.temobi.vcp.sdk.data.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 监控播放模块
 */
public class CaramDetailsActivity extends Activity
{

    /**
     * Intent extra key for the camera id; getDeviceData compares it with each CameraInfo.cameraId,
     * and onCreate defaults it to 0 when the extra is absent.
     */
    public static final String CHANNEL = "CHANNEL";

    /**
     * Holds the singleton from getInstance, assigned in onCreate; every init, start, stop, pause
     * and resize goes through this one shared object.
     */
    private McpClientProtocalData mcpClientProtocalData = null;

    private SurfaceView caraSurfaceView = null;

    private SurfaceHolder caraHolder = null;

    // 显示video的区域
    private RelativeLayout showLayout = null;

    // 保存video的原始宽度
    private int videoWidth = 0;

    // 保存video的原始高度
    private int videoHeight = 0;

    private boolean isPlaying = false;

    static long lRealHandle = 0;

    private DeviceInfo currentdeviceInfo = null;

    private CameraInfo currentCameraInfo = null;

    /**
     * Stays -1 until getDeviceData finds an enabled stream; each later enabled flag overwrites it,
     * so it ends as the last enabled of HD, SD, FD, ND. For example, main and sub stream 1 enabled
     * gives SD's ecode.
     */
    private int streamType = -1;

    /**
     * Static, so one value is shared by every instance and passed unchanged to every startPlay
     * call.
     */
    public static int Player_nConnType = 0;
    /**
     * Mirrors whether the control overlay is shown; only videoShowCtl changes it, and the surface
     * tap handler reads it to toggle.
     */
    private boolean isCtlShow = true;

    private RelativeLayout voideCtlLayout = null;
    private ImageButton backButton = null;
    private TextView titTextView = null;
    private Button qualityButton = null;
    private ImageButton replayButton = null;
    private ImageButton fullScreenButton = null;
    private PopupWindow popupWindow = null;
    /**
     * Filled in the fixed order HD, SD, FD, ND with only the enabled streams, so its last entry
     * matches the final streamType used for the button label.
     */
    private List<VideoQualityType> qualityList = new ArrayList<VideoQualityType>();

    /**
     * Created in onCreate, acquired in onResume and released in onPause, so each acquire is paired
     * with one release.
     */
    PowerManager.WakeLock mWakeLock = null;
    
    private int channel = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Window flags and the no-title feature are set before setContentView, because
        // requestWindowFeature must be called before content is added.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_caram_details);

        // Read before getDeviceData, which filters cameras by this value.
        channel = getIntent().getIntExtra(CHANNEL, 0);
        Log.i("channeldebug", "--------channel--------->"+channel);
        getDeviceData();

        mcpClientProtocalData = McpClientProtocalData.getInstance();

        // Runs after getDeviceData because initView reads qualityList to label or hide the quality
        // button.
        initView();
        initListener();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The dim wake lock keeps the screen on while the activity is in the foreground between
        // onResume and onPause.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "ONLINE_CARAM");

    }

    @Override
    protected void onResume()
    {
        // The check means setRequestedOrientation is only called when the activity is not already
        // locked to landscape.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        mWakeLock.acquire();
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        mWakeLock.release();
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        // Pausing and then finishing means leaving the screen ends the activity; onDestroy then
        // stops and releases the player.
        mcpClientProtocalData.doPause();
        finish();
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        StopRealPlay();
        if (mcpClientProtocalData != null)
        {
            mcpClientProtocalData.stopPlay();
            mcpClientProtocalData.releasePlayer();
        }
        super.onDestroy();
    }

    private void initView()
    {
        voideCtlLayout = (RelativeLayout) findViewById(R.id.id_video_ctrl);
        backButton = (ImageButton) findViewById(R.id.id_ctrl_back);
        titTextView = (TextView) findViewById(R.id.id_ctrl_title);
        qualityButton = (Button) findViewById(R.id.id_ctrl_video_quality);
        replayButton = (ImageButton) findViewById(R.id.id_ctrl_replay);
        fullScreenButton = (ImageButton) findViewById(R.id.id_ctrl_fullscreen);

        showLayout = (RelativeLayout) findViewById(R.id.id_show_rl);

        caraSurfaceView = (SurfaceView) findViewById(R.id.id_caram_detail_sv);
        caraHolder = caraSurfaceView.getHolder();
        caraHolder.addCallback(caraCallback);
        
        // With streams, the label is the last entry, e.g. [HD, SD] shows SD's name; with none (no
        // flags or no matching camera) the button is hidden.
        int nSize = qualityList.size();
        if (nSize > 0)
        {
            qualityButton.setText(qualityList.get(nSize-1).ename);
        }
        else
        {
            qualityButton.setVisibility(View.GONE);
        }
        
    }

    private void initListener()
    {
        backButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                finish();

            }
        });

        qualityButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // The button's parent is passed as the popup's anchor and as the inflation parent
                // for its layout.
                showVideoQualityMenu((ViewGroup) view.getParent());
            }
        });
        
        replayButton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View view)
            {
                videoReplay();
            }
        });
        
        fullScreenButton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View view)
            {
                // setFullScreen returns early when asked for the current state, so this toggle is
                // the only path that flips it from here.
                if (mIsFullScreen)
                {
                    setFullScreen(false);
                }
                else
                {
                    setFullScreen(true);
                }
            }
        });
        
        caraSurfaceView.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View view)
            {
                // Tapping the video toggles the control overlay.
                if (isCtlShow)
                {
                    videoShowCtl(false);
                }
                else
                {
                    videoShowCtl(true);
                }
            }
        });
    }
    
    

    private void getDeviceData()
    {
        Intent intent = this.getIntent();
        // Expects a MyDeviceInfoList under this key; only the first device in its list is used.
        MyDeviceInfoList myDeviceInfoList = (MyDeviceInfoList) intent.getExtras().get("CurrentMyDeviceInfoList");
        if (myDeviceInfoList.deviceInfoList.size() > 0)
        {
            currentdeviceInfo = myDeviceInfoList.deviceInfoList.get(0);
            boolean isChennel = false;
            // Stops at the first camera whose id equals the channel, via the break after its
            // streams are read.
            for (int i = 0; i < currentdeviceInfo.cameraInfoList.size(); i++)
            {
                if (currentdeviceInfo.cameraInfoList.get(i).cameraId == channel)
                {
                    currentCameraInfo = currentdeviceInfo.cameraInfoList.get(i);
                    if (currentCameraInfo.devicStreamInfo.nStreamMain == 1)
                    {
                        streamType = VideoQualityType.HD.ecode;
                        qualityList.add(VideoQualityType.HD);
                    }

                    if (currentCameraInfo.devicStreamInfo.nSubStream1 == 1)
                    {
                        streamType = VideoQualityType.SD.ecode;
                        qualityList.add(VideoQualityType.SD);
                    }

                    if (currentCameraInfo.devicStreamInfo.nSubStream2 == 1)
                    {
                        streamType = VideoQualityType.FD.ecode;
                        qualityList.add(VideoQualityType.FD);
                    }

                    if (currentCameraInfo.devicStreamInfo.nSubStream3 == 1)
                    {
                        streamType = VideoQualityType.ND.ecode;
                        qualityList.add(VideoQualityType.ND);
                    }

                    isChennel = true;
                    break;
                }
            }
            
            // When no camera matched, currentCameraInfo stays null and streamType stays -1; only a
            // toast reports it.
            if (!isChennel)
            {
                Toast.makeText(this, "通道号"+channel+"异常！", Toast.LENGTH_LONG).show();
            }

        }
        else
        {
            Toast.makeText(this, "设备信息不存在!", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Visibility and isCtlShow change only when the layout is not already in the requested state.
     */
    private void videoShowCtl(boolean bshow)
    {
        if (bshow)
        {
            if (voideCtlLayout.getVisibility() != View.VISIBLE)
            {
                voideCtlLayout.setVisibility(View.VISIBLE);
                isCtlShow = true;
            }
        }
        else
        {
            if (voideCtlLayout.getVisibility() != View.GONE)
            {
                voideCtlLayout.setVisibility(View.GONE);
                isCtlShow = false;
            }
        }
    }

    public boolean StartRealPlay(int nStreamType)
    {
        isPlaying = true;
        return true;
    }

    public void StopRealPlay()
    {
        if (isPlaying == true)
        {
        }
    }

    /**
     * Makes sure the directory exists, deletes any existing file of that name, then creates a new
     * empty file.
     */
    public static boolean createFile(String strPath, String strFile)
    {
        File fPath = new File(strPath);

        if (!fPath.exists())
        {
            // 创建文件夹
            try
            {
                if (!fPath.mkdirs())
                {
                    return false;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                return false;
            }
        }

        // Path and name are joined by plain concatenation, so strPath needs a trailing separator;
        // "/a/b/" with "c.txt" gives "/a/b/c.txt".
        File f = new File(strPath + strFile);
        if (f.exists())
        {
            // The old file is deleted first because createNewFile returns false when the file
            // already exists.
            f.delete();
        }

        try
        {
            // 创建文件
            if (!f.createNewFile())
            {
                return false;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }

        // Returns false when mkdirs or createNewFile report failure or throw.
        return true;
    }

    /**
     * Drives the player's lifetime: creating the surface starts playback, and destroying it
     * detaches this callback.
     */
    private final SurfaceHolder.Callback caraCallback = new SurfaceHolder.Callback()
    {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            try
            {
                caraHolder.removeCallback(this);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // videoReplay passes caraHolder to initPlayer, so after this it receives null.
            caraHolder = null;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            // The holder is kept in a field because videoReplay later passes it to initPlayer.
            caraHolder = holder;
            caraHolder.setKeepScreenOn(true);
            try
            {
                // 初始化播放
                if (-1 == mcpClientProtocalData.initPlayer(getApplicationContext(), caraHolder))
                    return;
                // The size listener is registered only when initPlayer does not return -1; a -1
                // result returns before startPlay is reached.
                mcpClientProtocalData.getPlayer().setOnVideoSizeChangedListener(changedListener);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Playback start sits in its own try, so an exception thrown while setting up the
            // player does not skip it.
            try
            {
                Log.d("ceshi", currentdeviceInfo.sDeviceID + "" + "- " + currentCameraInfo.cameraId + "- "
                        + currentdeviceInfo.p2pID + "- " + Player_nConnType);
                mcpClientProtocalData.startPlay("001", "1", currentdeviceInfo.sDeviceID, currentCameraInfo.cameraId,
                        currentdeviceInfo.p2pID, streamType, Player_nConnType, playerStateCallback);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            caraHolder = holder;
        }
    };

    private final TMPCPlayer.OnVideoSizeChangedListener changedListener = new TMPCPlayer.OnVideoSizeChangedListener()
    {
        @Override
        public void onVideoSizeChanged(TMPCPlayer mp, int width, int height)
        {
            WindowManager wm = CaramDetailsActivity.this.getWindowManager();
            // The size is read from the default display each time, so the fit follows the current
            // landscape dimensions.
            int screenWidth = wm.getDefaultDisplay().getWidth();
            int screenHeight = wm.getDefaultDisplay().getHeight();
            videoWidth = width;
            videoHeight = height;
            // Every size change refits the video to the whole screen and records that it is full.
            mcpClientProtocalData.setFullScreen(caraSurfaceView, showLayout, videoWidth, videoHeight, screenWidth,
                    screenHeight);
            mIsFullScreen = true;
        }
    };
    /**
     * Set true by every video size change and by setFullScreen; read by the full-screen button to
     * choose the direction.
     */
    private boolean mIsFullScreen = false;

    McpClientProtocalData.IPlayerStateCallback playerStateCallback = new McpClientProtocalData.IPlayerStateCallback()
    {

        @Override
        public void onPlayerStateCallback(int state, int arg, Object result)
        {
            // The state: 1 means the address was obtained, 2 buffering with the
            // percent in arg, 3 live, 4 ended, and 0 an error with its code in arg.
            switch (state)
            {
                case 1:
                    titTextView.setText("成功请求到播放地址，正在准备播放");
                    break;
                case 4:
                    titTextView.setText("直播结束");
                    break;
                case 0:
                    if (arg == 20141204)
                        titTextView.setText("播放出错,错误码为:未能请求到中转服务器的播放地址");
                    else if (arg == 20141211)
                        titTextView.setText("播放出错,错误码为:未能请求到P2P的播放地址");
                    else if (arg == 6 || arg == 4)
                    {
                        // 网络异常时重新请求播放
                        titTextView.setText("网络异常正在进行重连");
                        // The retry reuses the same device, camera, stream type and this same
                        // callback, so each further error of these codes starts another attempt.
                        try
                        {
                            mcpClientProtocalData.startPlay("001", "1", currentdeviceInfo.sDeviceID,
                                    currentCameraInfo.cameraId, currentdeviceInfo.p2pID, streamType, Player_nConnType,
                                    playerStateCallback);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                        titTextView.setText("播放出错,错误码为:" + arg);
                    break;
                case 2:
                    titTextView.setText("缓冲中" + arg + "%");
                    break;
                // Once the stream is live the overlay is hidden so the video is unobstructed.
                case 3:
                    // 视频直播
                    videoShowCtl(false);
                    titTextView.setText("视频直播");
                    break;
            }
        }

        // Left empty; only onPlayerStateCallback reacts to the player.
        @Override
        public void ResultCallbackFun(int nFunction, int nErrorCode, CommInfo commInfo, int cameraId)
        {

        }

    };
    /**
     * Resizes using the last size reported by onVideoSizeChanged, hides the controls, and records
     * the new state only after the resize call.
     */
    private void setFullScreen(boolean isFullScreen)
    {
        if (isFullScreen == mIsFullScreen)
        {
            return;
        }
        WindowManager wm = getWindowManager();
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();
        if (isFullScreen)
        {
            mcpClientProtocalData.setFullScreen(caraSurfaceView, showLayout, videoWidth, videoHeight, screenWidth,
                    screenHeight);
        }
        else
        {
            mcpClientProtocalData.setPicturesizeToOriginalsize(caraSurfaceView, showLayout, videoWidth, videoHeight,
                    screenWidth, screenHeight);
        }
        videoShowCtl(false);
        mIsFullScreen = isFullScreen;
    }
    
    /**
     * Reinitializes the player on the current holder and starts play only when getTPlayerState
     * returns 1 or 4; in any other state nothing is started.
     */
    private void videoReplay()
    {
        try
        {
            // 初始化播放
            mcpClientProtocalData.initPlayer(getApplicationContext(), caraHolder);
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        
        // The null check covers initPlayer having thrown or not created a player.
        if (mcpClientProtocalData.getPlayer() != null
                && (mcpClientProtocalData.getPlayer().getTPlayerState() == 1 || mcpClientProtocalData
                        .getPlayer().getTPlayerState() == 4))
        {
            try
            {
                mcpClientProtocalData.startPlay("0001", "1", currentdeviceInfo.sDeviceID, currentCameraInfo.cameraId,
                        currentdeviceInfo.p2pID, streamType, Player_nConnType, playerStateCallback);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    private void videoStop()
    {
        if (mcpClientProtocalData != null)
        {
            mcpClientProtocalData.stopPlay();
        }
    }
    
    private void videoQualityChange(VideoQualityType quality)
    {
        // Acts only when the choice differs from the current stream and its ecode lies within 0 to
        // 3; otherwise nothing is stopped or replayed.
        if (quality.ecode != streamType && quality.ecode <= 0x03 && quality.ecode >= 0)
        {
            // Play is stopped before streamType changes so the replay that follows starts with the
            // new type.
            videoStop();
            streamType = quality.ecode;
            qualityButton.setText(quality.ename);
            videoReplay();
        }
    }
    
    private void showVideoQualityMenu(ViewGroup parent)
    {
        // Any popup still open is dismissed first, so at most one quality menu exists at a time.
        if(popupWindow != null)
        {
            popupWindow.dismiss();
            popupWindow = null;
        }
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.pop_group_list, parent, false);

        ListView lv_group = (ListView) view.findViewById(R.id.id_pop_list);
        List<String> popList = new ArrayList<String>();
        for (int i = 0; i < qualityList.size(); i++)
        {
            popList.add(qualityList.get(i).ename);
        }
        ArrayAdapter<String> lv_Adapter = new ArrayAdapter<String>(this, R.layout.pop_group_list_item, popList);
        lv_group.setAdapter(lv_Adapter);
        // The popup is 40 dp wide and 200 dp tall, converted to pixels by Utils.dp2px.
        popupWindow = new PopupWindow(view, Utils.dp2px(this, 40), Utils.dp2px(this, 200));

        popupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
        popupWindow.setOutsideTouchable(true); // 设置PopupWindow外部可触摸
        // A background drawable is set so that outside touches can dismiss the focusable popup on
        // older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Offset from the right edge by 35 dp plus the popup width; at 1920 px wide and density 3
        // that gives 1920 - 105 - 120 = 1695.
        int xPos = getResources().getDisplayMetrics().widthPixels - Utils.dp2px(this, 35) - popupWindow.getWidth();
        Log.i("coder", "windowManager.getDefaultDisplay().getWidth()/2:" + wm.getDefaultDisplay().getWidth() / 2);
        Log.i("coder", "popupWindow.getWidth()/2:" + popupWindow.getWidth() / 2);
        Log.i("coder", "xPos:" + xPos);
        int ypos = 0;
        // showAsDropDown treats xPos and ypos as offsets from the anchor's bottom-left corner.
        popupWindow.showAsDropDown(parent, xPos, ypos);
        
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id)
            {
                // The position is checked against qualityList because the adapter was built from a
                // copy of its names.
                if (position < qualityList.size())
                {
                    videoQualityChange(qualityList.get(position));
                }
                if(popupWindow != null)
                {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                // After any pick the overlay is hidden, whether or not the quality actually
                // changed.
                videoShowCtl(false);
            }
        });
    }

}
