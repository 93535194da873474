/*
 * Shows the devices known to a bound background service in an expandable list and lets the user go
 * back, add a device or leave with a result. onCreate binds the service by class name; only when
 * the connection callback delivers the binder does the activity fetch the device manager and build
 * the list, so initView depends on that order. Clicks on the title-bar buttons and the start
 * button are handled in one onClick switch, and onDestroy unbinds only if binding succeeded.
 */
package com.obnorel.player.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obnorel.player.R;
import com.obnorel.player.Util.Constants;
import com.obnorel.player.service.Device;
import com.obnorel.player.service.aidl.IDeviceManager;
import com.obnorel.player.service.aidl.IServiceConnectAdapter;
import com.obnorel.player.ui.adapter.DevListAdaptar;

import java.util.List;

public class DevListActivity extends FragmentActivity implements OnClickListener {

    private final static String TAG = "DevListActivity";
    /**
     * Made explicit in onCreate by setting a component, so the bind targets one named service
     * class.
     */
    private Intent mServiceIntent = new Intent();
    private IServiceConnectAdapter mService;
    private IDeviceManager mDeviceManager;
    /**
     * Records whether bindService succeeded, so onDestroy only unbinds a connection that exists.
     */
    private boolean mBinded;
    private LoginServerConnect mConnect = new LoginServerConnect();

    private ExpandableListView mDevList;
    private DevListAdaptar mDevListAdaptar;
    /**
     * Filled from the remote manager in initView; stays null if that remote call fails, and the
     * adapter is then built with null.
     */
    private List<Device> mGroupList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ComponentName(Context, String) resolves the class name inside this application's own
        // package.
        mServiceIntent.setComponent(new ComponentName(getApplicationContext(),
                "com.obnorel.player.service.VideoService"));

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.device_list_view);
        initActionBar();

        // BIND_AUTO_CREATE creates the service if needed; the binder arrives later in
        // LoginServerConnect.onServiceConnected.
        mBinded = bindService(mServiceIntent, mConnect, BIND_AUTO_CREATE);
        if (!mBinded) {
            Log.v(TAG, "bindService failed");
        }
    }

    private void initActionBar() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.back_btn).setBackgroundResource(
                R.drawable.btn_device_list_back);
        findViewById(R.id.full_btn).setVisibility(View.INVISIBLE);
        findViewById(R.id.right_btn).setBackgroundResource(
                R.drawable.btn_device_add);
        findViewById(R.id.right_btn).setOnClickListener(this);
        findViewById(R.id.talk_btn).setVisibility(View.INVISIBLE);

        TextView textView = (TextView) findViewById(R.id.title);
        String text = getResources().getString(R.string.channel_selected);
        textView.setText(text);
    }

    /**
     * Must only be called once mDeviceManager is set, which is why the connection callback calls
     * it.
     */
    public void initView() {

        try {
            mGroupList = mDeviceManager.getDeviceList();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        mDevList = (ExpandableListView) findViewById(R.id.dev_list_view);
        mDevListAdaptar = new DevListAdaptar(this, mGroupList);
        mDevList.setAdapter(mDevListAdaptar);
        findViewById(R.id.dev_start_btn).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mBinded) {

            unbindService(mConnect);
            mBinded = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter exists only after the service has connected; this redraws from the list
        // already held and does not fetch a new one from the service.
        if (null != mDevListAdaptar) {
            mDevListAdaptar.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;
            case R.id.right_btn:

                Intent intent = new Intent(this, DeviceInfoActivity.class);
                // The position extra carries the default-type constant rather than an index from
                // this list.
                intent.putExtra(Constants.FLAG_DEVICE_POS, Constants.DEVICE_DEFAULT_TYPE);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);

                break;
            case R.id.dev_start_btn:
                // The extra is put on the activity's own launching intent, which is then handed
                // back as the result data together with RESULT_CANCELED.
                getIntent().putExtra("result", "1");
                setResult(RESULT_CANCELED, getIntent());
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;
            default:
                break;
        }
    }

    /**
     * Inner, non-static class so its callbacks can assign the activity's service fields and call
     * initView.
     */
    public class LoginServerConnect implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.v(TAG, "serviceConnection");
            mService = IServiceConnectAdapter.Stub.asInterface(service);
            try {
                // If getDeviceManager throws, initView is skipped and the list stays unbuilt.
                mDeviceManager = mService.getDeviceManager();
                initView();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

    }

}
