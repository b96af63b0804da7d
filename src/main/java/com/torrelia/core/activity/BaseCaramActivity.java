/*
 * Abstract screen that lists the cameras available to the current user and opens a camera's detail
 * screen when one is tapped. onCreate inflates the layout, shows a loading dialog and initializes
 * the vendor SDK into the static mClientProtocal. Every resume and every pull of the list runs
 * QueryCaramData, which fetches cameras through CaramService with the user id and IMEI, refills
 * caraListData, shows a no-data header when the list is empty and passes the first camera's server
 * to the SDK. Tapping a row runs LoginCaram, which records the device id and channel;
 * getDeviceInfo then asks the SDK, and serverCallback opens CaramDetailsActivity when command 20
 * reports result 1. The isRuning flag gates both tasks, and onDestroy destroys the SDK and clears
 * the static reference.
 */
package com.torrelia.core.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrelia.core.entity.CaramData;
import com.torrelia.core.entity.MyDeviceInfoList;
import com.torrelia.core.result.ResultCaram;
import com.torrelia.core.service.CaramService;
import com.torrelia.core.type.CaramType;
import com.torrelia.core.type.RoleType;
import com.torrelia.core.utils.PhoneUtil;
import com.torrelia.core.utils.Utils;
import com.torrelia.core.view.PullToRefreshView;
import com.torrelia.core.view.RoundImageView;
import com.torrelia.indergarten.core.R;
import com.torrelia.os.AsyncTask;
import com.temobi.vcp.protocal.McpClientProtocalData;
import com.temobi.vcp.sdk.data.CommHeader;
import com.temobi.vcp.sdk.data.CommInfo;
import com.temobi.vcp.sdk.data.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCaramActivity extends BaseTitleActivity {
    /***********************
     * 静态变量
     ***********************/
    public static McpClientProtocalData mClientProtocal = null;

    /**
     * Static, so it is shared by every instance; loginCaram clears it and puts in just the
     * selected device id, which getDeviceInfo then sends.
     */
    private static final ArrayList<String> deviceidList = new ArrayList<String>();

    /***********************
     * 控件变量
     **********************/
    private PullToRefreshView pullToRefreshView;
    private ListView caramList = null;
    private CaraListAdapter caramAdapter;
    /***********************
     * 数据变量
     ***********************/
    // 数据源
    private List<CaramData> caraListData = new ArrayList<CaramData>();
    // 选择位置
    private int selePos = 0;
    // NoData
    private View noDataView = null;
    // 是否显示NoData
    private boolean isShowHeanderView = false;
    // 服务器初始化
    private boolean bInitServer = false;
    // 是否运行中
    private boolean isRuning = false;
    // 监控单元ID
    private int channel = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化控件
        initConetntView(R.layout.activity_caram);
        setTitleShow(true, false);
        setTitleText(getString(R.string.tab_menu_online_caram));
        // 初始化控件
        initView();
        // Stays visible until QueryCaramData finishes, because onResume starts that query right
        // after creation.
        base.showLoadingDialog("请稍候,正在加载......");
        // A failed SDK setup only shows a toast; the screen stays open and the list still loads.
        if(!initNetSdk()){
            base.toast("初始化摄像机失败！");
        }
    }

    @Override
    protected void onResume() {
        // Reloads the list on each return to the screen; onRefresh ignores the call while another
        // task is running.
        onRefresh();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // 登出摄像机
        logoutCaram();
        // mClientProtocal is static, so this clears it for the whole process; the next onCreate
        // fetches it again through getInstance.
        super.onDestroy();
    }
    /*************************************
     * 功能名称：initView 功能描述：初始化控件
     *************************************/
    @SuppressLint("InflateParams")
    private void initView() {
        caramList = (ListView) findViewById(R.id.id_caram_listView);
        // 上拉刷新控件
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.PullToRefreshView);
        // Header and footer pulls both do a full reload through onRefresh; there is no paging.
        pullToRefreshView.setOnHeaderRefreshListener(onRefreshListener);
        pullToRefreshView.setOnFooterRefreshListener(onRefreshListener);
        // noData
        noDataView = LayoutInflater.from(this).inflate(R.layout.no_data_view, null);
        // 设置隐藏或不隐藏NoData
        isShowHeanderView = false;
        showHeader(isShowHeanderView);
        // 设置数据源
        caramAdapter = new CaraListAdapter(this);
        caramList.setAdapter(caramAdapter);
        caramList.setOnItemClickListener(caraOnClickListener);
    }

    /*************************************
     * 功能名称：showHeader 功能描述：是否显示NoData
     *************************************/
    private void showHeader(boolean isShowHeanderView) {
        if (isShowHeanderView) {
            // Removing first keeps the header from being added twice when the empty state repeats;
            // removing a header the list does not hold has no effect.
            caramList.removeHeaderView(noDataView);
            ImageView imageView = (ImageView) noDataView.findViewById(R.id.icon);
            TextView text = (TextView) noDataView.findViewById(R.id.text);
            // Lets subclasses restyle the empty-state icon and text before the header is shown.
            setNoDataView(noDataView, imageView, text);
            caramList.addHeaderView(noDataView);
        } else {
            caramList.removeHeaderView(noDataView);
        }
    }

    /*************************************
     * 功能名称：setNoDataView
     * 功能描述：设置NoDat各个组件的状态
     * 输入参数：view icon text
     *************************************/
    protected void setNoDataView(View view, ImageView icon, TextView text) {
        // Only the text is set; the icon keeps whatever the layout defines.
        text.setText("暂无视频");
    }

    public void onRefresh() {
        if (!isRuning) {
            isRuning = true;
            // The argument is never read; the task works from the current user and device.
            new QueryCaramData().execute(0);
        }
    }

    /*************************************
     * 功能名称：initNetSdk 功能描述：初始化SDK
     *************************************/
    private boolean initNetSdk() {
        boolean bResult = true;
        // 获取SDK实例
        mClientProtocal = McpClientProtocalData.getInstance();
        try {
            // 初始化SDK资源
            mClientProtocal.initSDK(this);

        } catch (Exception e) {
            e.printStackTrace();
            bResult = false;
        }
        return bResult;
    }

    /*************************************
     * 功能名称：initServerParam 功能描述：初始化服务器信息
     *
     * @param sServerIP
     *            服务器地址
     * @param nPort
     *            服务器端口
     *************************************/
    private boolean initServerParam(String sServerIP, int nPort) {
        boolean bResult = false;
        // 判断输入参数
        if (Utils.StringIsEmpty(sServerIP) || nPort < 0) {
            return bResult;
        }
        try {
            // 调用SDK API 初始化服务器资源
            mClientProtocal.setServerInfo(sServerIP, nPort, this.serverCallback);
            bResult = true;
        } catch (Exception e) {
            e.printStackTrace();
            bResult = false;
        }
        return bResult;
    }

    /*************************************
     * 功能名称：getDeviceInfo 功能描述：获取设备信息
     *
     * @param mdeviceidList
     *            设备ID列表
     *************************************/
    private void getDeviceInfo(ArrayList<String> mdeviceidList) {
        // 设置信息头
        CommHeader header = new CommHeader(11);
        // 设置信息体
        CommInfo commInfo = new CommInfo(header, mdeviceidList);
        // 获取设备信息
        try {
            // Exceptions are only printed, so a failed request gives the user no message and opens
            // no detail screen.
            mClientProtocal.getDeviceInfo("001", "1", commInfo, serverCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*************************************
     * 功能名称：loginCaram 功能描述：登录摄像机
     *
     * @param caramData
     *            摄像机数据类
     *************************************/
    private boolean loginCaram(CaramData caramData) {
        // Runs on the background thread and does not contact the camera: it sets up the server if
        // that has not been done, stores the device id and channel, and returns true when both
        // steps succeed.
        boolean bResult = false;
        // 判断数据
        if (caramData != null) {
            // 服务未初始化
            if (!bInitServer) {
                // 调用初始化方法
                boolean bInit = initServerParam(caramData.getYDIp(), caramData.getYDPort());
                if (!bInit) {
                    return bResult;
                }
            }
            // 判断设备ID
            String sDeviceID = caramData.getDevId();
            // An empty device id returns false, which LoginCaram turns into the login-failed
            // toast.
            if (Utils.StringIsEmpty(sDeviceID)) {
                return bResult;
            }
            // 设置设备ID
            deviceidList.clear();
            deviceidList.add(caramData.getDevId());
            mClientProtocal.isdebug = false;
            // 设置监控单元ID
            channel = caramData.getChannel();
            // 登录摄像机
            bResult = true;
        }
        return bResult;
    }

    /*************************************
     * 功能名称：logoutCaram 功能描述：登出摄像机
     *************************************/
    private void logoutCaram() {
        // The null check makes repeated calls harmless, since the first one clears the reference.
        if (mClientProtocal != null) {
            // 登出摄像机
            mClientProtocal.destorySDK();
            mClientProtocal = null;
        }
    }

    /**************************************
     * 跳转到摄像机详情页面
     *
     * @param object
     *            设备信息列表
     **************************************/
    @SuppressWarnings("unchecked")
    private void jumpToActivity(Object object) {
        // pData is cast without a check to a DeviceInfo list, then wrapped in MyDeviceInfoList so
        // it can travel as a Serializable extra.
        List<DeviceInfo> deviceInfoList = (List<DeviceInfo>) object;
        Log.i("ceshi", "deviceinfo" + deviceInfoList.size());
        MyDeviceInfoList listinfo = new MyDeviceInfoList(deviceInfoList);
        Bundle bundle = new Bundle();
        bundle.putSerializable("CurrentMyDeviceInfoList", listinfo);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.putExtra("CHANNEL", channel);
        intent.setClass(getApplicationContext(), CaramDetailsActivity.class);
        startActivity(intent);
    }

    /******************************
     * 接口定义
     *****************************/
    /*************************************
     * 功能名称：roleType 功能描述：获取当前角色类型
     *************************************/
    public abstract RoleType roleType();

    /*************************************
     * 功能名称：onRefreshListener
     * 功能描述：下拉刷新事件
     *************************************/
    private PullToRefreshView.OnRefreshListener onRefreshListener = new PullToRefreshView.OnRefreshListener() {

        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            onRefresh();
        }

        @Override
        public void onFooterRefresh(PullToRefreshView view) {
            onRefresh();
        }
    };

    /******************************************
     * 功能名称： caraOnClickListener
     * 功能名称：点击事件
     ******************************************/
    private final AdapterView.OnItemClickListener caraOnClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // Positions count the no-data header, so when the list is empty tapping the header
            // gives pos 0 against a size of 0 and shows the error toast; a tap while a task is
            // running shows the same toast.
            if (pos < caraListData.size() && !isRuning) {
                isRuning = true;
                selePos = pos;
                base.showLoadingDialog("请稍候,正在加载......");
                // The task reads the selePos field, not its argument, so selePos must be set
                // before execute.
                new LoginCaram().execute(selePos);
            } else {
                base.toast("获取数据出错！");
            }
        }
    };

    /*
     * 服务器回调事件
     */
    McpClientProtocalData.IResultCallback serverCallback = new McpClientProtocalData.IResultCallback() {

        @Override
        public void ResultCallbackFun(int nCommnd, int nResult, CommInfo pInfo, int nContext) {
            // 判断命令
            switch (nCommnd) {
            // Command 2 only reports failure as a toast; commands not matched by a case are
            // ignored.
            case 2:

                if (nResult != 1) {
                    Toast.makeText(getApplicationContext(), "设置客户端服务器信息失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case 20:
                // Only a result of 1 opens the detail screen; any other value shows the failure
                // toast.
                if (nResult == 1) {
                    jumpToActivity(pInfo.pData);
                } else {
                    Toast.makeText(getApplicationContext(), "获取设备列表失败", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Reads caraListData directly, so the list must change only on the main thread, followed by
     * notifyDataSetChanged.
     */
    private class CaraListAdapter extends BaseAdapter {

        /**************************
         * 私有变量
         ***************************/
        private LayoutInflater mInflater = null;

        public CaraListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return caraListData.size();
        }

        @Override
        public Object getItem(int pos) {
            // Out-of-range positions yield null, which bindViewData treats as nothing to draw.
            if (pos >= caraListData.size()) {
                return null;
            }
            return caraListData.get(pos);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // 判断重用控件
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_caram_row, parent, false);
                viewHolder = buildHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // 设置控件数据
            if (position < getCount()) {
                bindViewData(viewHolder, position);
            }
            return convertView;
        }

        /*************************************
         * 功能名称：bindViewData
         * 功能描述：绘制并绑定布局数据
         *************************************/
        private void bindViewData(ViewHolder holder, int pos) {
            // 获取当前数据
            CaramData curCaram = (CaramData) getItem(pos);
            if (curCaram == null) {
                return;
            }
            // 绑定显示
            holder.caraName.setText(curCaram.getName());
            // 设置摄像机类型
            CaramType curType = CaramType.format(curCaram.getType());
            // 根据类型显示
            switch (curType) {
            case ClassRoom: {
                holder.icon.setImageResource(R.drawable.ic_cara_classroom);
                break;
            }
            case PlayGround: {
                holder.icon.setImageResource(R.drawable.ic_cara_playground);
                break;
            }
            case DiningRoom: {
                holder.icon.setImageResource(R.drawable.ic_cara_diningroom);
                break;
            }
            case BedRoom: {
                holder.icon.setImageResource(R.drawable.ic_cara_bedroom);
                break;
            }
            case PublicArea: {
                holder.icon.setImageResource(R.drawable.ic_cara_pubarea);
                break;
            }
            default:
                holder.icon.setImageResource(R.drawable.ic_cara_pubarea);
                break;
            }
        }

        private ViewHolder buildHolder(View convertView) {
            ViewHolder holder = new ViewHolder();
            holder.icon = (RoundImageView) convertView.findViewById(R.id.id_cara_imageView);
            holder.caraName = (TextView) convertView.findViewById(R.id.id_cara_name);
            return holder;
        }

        private class ViewHolder {
            RoundImageView icon = null;
            TextView caraName = null;
        }
    }

    /**************************
     * 登录摄像机异步线程 Class: LoginCaram
     **************************/
    private class LoginCaram extends AsyncTask<Integer, String, Boolean> {

        @Override
        protected Boolean doInBackground(Integer... params) {
            isRuning = true;
            // Rechecks the index because the list may have been replaced since the tap; an
            // out-of-range index counts as a failed login.
            return selePos >= caraListData.size() ? false : loginCaram(caraListData.get(selePos));

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // 设置状态为运行完成
            isRuning = false;
            // 取消进度条
            base.hideLoadingDialog();
            if (result) {
                // The device information arrives asynchronously through serverCallback, which
                // opens the detail screen.
                getDeviceInfo(deviceidList);
            } else {
                base.toast("登录到摄像机失败！");
            }
        }
    }

    /**************************
     * 摄像机信息查询异步线程 Class: QueryCaramData
     **************************/
    private class QueryCaramData extends AsyncTask<Integer, String, ResultCaram> {

        @Override
        protected ResultCaram doInBackground(Integer... params) {
            isRuning = true;
            // 实例化web服务
            CaramService caramService = new CaramService();

            // 获取摄像机信息
            return caramService.getCaramData(pre.getUser().getUserid(), PhoneUtil.getImei(getApplication()));
        }

        @Override
        protected void onPostExecute(ResultCaram result) {
            isRuning = false;
            // 隐藏进度条
            base.hideLoadingDialog();
            // Ends both pull indicators whichever one started the refresh, plus none when the
            // refresh came from onResume.
            pullToRefreshView.onHeaderRefreshComplete();
            pullToRefreshView.onFooterRefreshComplete();
            if (result.isSuccess) {
                if (result.carams != null) {
                    int num = result.carams.size();
                    // The list is left untouched when the no-data view has not been built yet.
                    if (num < 0 || noDataView == null) {
                        return;
                    }
                    // 设置是否显示noData
                    if (num > 0) {
                        isShowHeanderView = false;
                    } else {
                        isShowHeanderView = true;
                    }
                    // 显示NoData
                    showHeader(isShowHeanderView);
                    // 获取数据
                    caraListData.clear();
                    for (int i = 0; i < num; i++) {
                        caraListData.add(result.carams.get(i));
                    }
                    // 刷新数据
                    caramAdapter.notifyDataSetChanged();
                    // 取第一个值初始化服务器
                    if (num > 0) {
                        // Only the first camera's server is set up; when this succeeds, later
                        // logins of any camera skip setServerInfo and reuse it.
                        bInitServer = initServerParam(caraListData.get(0).getYDIp(), caraListData.get(0).getYDPort());
                    }
                } else {
                    // Shows the server's description when the call succeeds but returns no camera
                    // list.
                    base.toast(result.describe);
                }
            } else {
                base.toast(result.describe);
            }
        }
    }

}
