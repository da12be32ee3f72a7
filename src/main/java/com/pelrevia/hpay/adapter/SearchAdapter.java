/*
 * Lists found Bluetooth devices by name and, when a name is tapped, connects the card reader to
 * that device's address on a worker thread. Progress goes out two ways: a progress dialog, and
 * MessageEvent posts on the default EventBus. Each post carries a resolved color, a message and a
 * status string: "1" while connecting, "2" on failure, "3" on connection, then "4" with the reader
 * serial for sign-in. On success the device name and address are stored in BaseApplication under
 * "blue_name" and "blue_address". setData must run before the list is shown, because getItemCount
 * and binding read mList directly.
 */
package com.pelrevia.hpay.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mf.mpos.pub.Controler;
import com.pelrevia.hpay.BaseApplication;
import com.pelrevia.hpay.Bean.MessageEvent;
import com.pelrevia.hpay.Bean.SearchBean;
import com.pelrevia.hpay.R;
import com.pelrevia.hpay.utils.DialogUtil;

import java.util.ArrayList;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MyHolder> {

    private Context mContext;
    private ArrayList<SearchBean> mList;
    private final UUID MY_UUID  =UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothDevice mDevice;

    private BluetoothAdapter mMda;

    public SearchAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the caller's list by reference and does not call notifyDataSetChanged, so a caller
     * that swaps lists must refresh the adapter itself.
     */
    public void setData(ArrayList<SearchBean> list) {
        mList = list;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null root, so the row root's layout_ attributes are dropped and
        // RecyclerView's default layout params apply.
        return new MyHolder(LayoutInflater.from(mContext).inflate(R.layout.search_item, null));
    }

    @Override
    public void onBindViewHolder(MyHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.name.setText(mList.get(position).getName());
        // The listener captures the position passed at bind time, so a tap connects to whatever
        // entry held that index when the row was last bound.
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 调用连接细节
                doConnect(position);
            }
        });
    }


    /**
     * Stops discovery, shows the dialog and posts status "1" on the calling thread. It then
     * resolves the tapped entry's stored address into a BluetoothDevice and hands the connect
     * itself to a new thread.
     */
    private void doConnect(@SuppressLint("RecyclerView") final int position) {
        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
        // Discovery is cancelled first because an ongoing Bluetooth scan slows down or disrupts a
        // new connection.
        mAdapter.cancelDiscovery();
        ProgressDialog progressDialog = DialogUtil.showDialog(mContext, "正在连接设备。。。");
        MessageEvent event = new MessageEvent();
        event.setColor(ContextCompat.getColor(mContext, R.color.searching_color));
        event.setMessage("正在连接设备");
        event.setStatus("1");
        EventBus.getDefault().post(event);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                progressDialog.dismiss();
            }
        });
        String address = mList.get(position).getAddress();
        // getRemoteDevice throws IllegalArgumentException for a malformed address, before any
        // thread starts.
        BluetoothDevice device = mAdapter.getRemoteDevice(address);
        // Controler.connectPos returns its result synchronously, so the wait for it runs here and
        // not on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address = device.getAddress();
                // A null address short-circuits the check, so connectPos is never called with null
                // and the failure event (status "2") is posted instead.
                if (address == null || !Controler.connectPos(address).bConnected) {
                    progressDialog.dismiss();
                    // 连接失败
                    initFail();
                } else {
                    progressDialog.dismiss();
                    // Name and address are saved before either event is posted, so subscribers
                    // handling status "3" or "4" can already read them.
                    BaseApplication.getInstance().set("blue_name", mList.get(position).getName());
                    BaseApplication.getInstance().set("blue_address", address);
                    post(R.color.connected_color, "连接成功", "3", null);
                    // The serial is read from the reader only after the connection succeeded.
                    // Status "3" goes out first with a null serial, then status "4" carries the
                    // serial.
                    post(R.color.searching_color, "正在签到", "4", Controler.GetCSwiperKsn().sn);
                }
            }
        }).start();
    }

    /**
     * Builds one event from a color resource id, message, status and serial. It is called from the
     * worker thread; EventBus delivers it on whatever thread each subscriber's ThreadMode asks
     * for.
     */
    private void post(int color, String message, String status, String sn) {
        MessageEvent event = new MessageEvent();
        event.setColor(ContextCompat.getColor(mContext, color));
        event.setMessage(message);
        event.setStatus(status);
        event.setSn(sn);
        EventBus.getDefault().post(event);
    }

    /**
     * Failure event with the failed color, status "2" and no serial set.
     */
    private void initFail() {

        MessageEvent event = new MessageEvent();
        event.setColor(ContextCompat.getColor(mContext, R.color.connect_failed_color));
        event.setMessage("连接失败");
        event.setStatus("2");
        EventBus.getDefault().post(event);

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setMda(BluetoothAdapter mda){
        this.mMda = mda;
    }

    class MyHolder extends RecyclerView.ViewHolder {

        private TextView name;

        MyHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
        }
    }
}
