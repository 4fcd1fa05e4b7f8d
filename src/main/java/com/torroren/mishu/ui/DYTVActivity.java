/*
 * Loads a list of subscribable items from the server and shows them in a ListView, each row marked
 * subscribed or not by looking up its order id in the local alarm store. MyTask fetches the list
 * through getDyDetail on a background thread. When it finishes, it shows the pinned item's picture
 * as the header image and installs MyAdapter. Tapping a row's button downloads the icon and
 * picture, saves a local alarm through saveAlarm, and posts a click record on a separate thread.
 * Tapping the row itself opens DYDetailActivity with request code 318, and onActivityResult uses
 * the reply to flip that row's button to subscribed.
 */
package com.torroren.mishu.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.domain.NewAlarm;
import com.torroren.mishu.domain.NewAlarms;
import com.torroren.mishu.utils.ConnectUtils;
import com.torroren.mishu.utils.SaveFile;
import com.torroren.mishu.utils.SharedPreferenceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多订阅列表页面
 */
public class DYTVActivity extends BaseActivity{
    /**
     * Built fresh on every getDyDetail call and returned, so after MyTask runs it is the same list
     * object as datalist1.
     */
    List<Map<String, Object>> lista;
    /**
     * Row data shared by the item-click listener, MyTask and the adapter. It is null until
     * MyTask's background step assigns it, and rows can only be tapped once onPostExecute has set
     * the adapter.
     */
    List<Map<String,Object>> datalist1;
    SaveFile savefile;
    String id;
    String orderId;
    ListView dy_lv;
    MyAdapter adapter;
    String icon;
    String pic;
    String count;
    boolean ifDy;
    /**
     * Parsed from the "id" extra. It is forwarded to the detail screen and offset by 20 in
     * saveAlarm, so an id of "3" gives alarm type 23.
     */
    int typeid;
    Intent intent;
    DisplayImageOptions options;
    ImageView btn_dy_back;
    private LinearLayout ll_dy_back;
    TextView tv_dy_title;
    ImageView img_dy;
    
    /**
     * Overwritten on every getView call with that row's order id, so it only holds the most
     * recently bound row.
     */
    String orderidid;

    /**
     * URL strings with every non-word character removed, for example "a/b-1.png" becomes "ab1png".
     * They match the file names downicon writes and are stored on the alarm by saveAlarm.
     */
    String saveicon;
    String savepic;
    private String lab;
    private Uri pickedUri; 
    int week;
    // 要通知的ID
    private int mId = -1;
    // 定义年、月、日、时、分
    private int myear;
    private int mmonth;
    private int mday;
    private int mHour;
    private int mMinutes;
    /**
     * The click handler sets ordertime and ordertimetype from the tapped row, and saveAlarm then
     * reads them. They must be set first.
     */
    String ordertime;
    String ordertimetype;
    private int repeattype = 0;
    Calendar calendar = Calendar.getInstance();
    private TextView tv_dingyue_title;
    SharedPreferenceUtil mSharedPreferenceUtil;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe_activity);
        // Preference store named "userInfo"; clickDyRecord reads the user name from it.
        mSharedPreferenceUtil = new SharedPreferenceUtil(this, "userInfo");
        // Options shared by the header image and every row icon: corner radius 0, with both memory
        // and disc caching.
        options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(0)).cacheInMemory().cacheOnDisc().build();
        
        savefile = new SaveFile(DYTVActivity.this);
        tv_dy_title = (TextView) findViewById(R.id.tv_dy_title);
        // Read once from the calendar created when the activity was built.
        week=calendar.get(Calendar.WEEK_OF_MONTH) ;
        intent = getIntent();
        // The "id" extra must be present and numeric, otherwise getExtras or parseInt throws here
        // and the screen does not open.
        id = getIntent().getExtras().getString("id");
        typeid = Integer.parseInt(id);
        
        String title = getIntent().getExtras().getString("title");
        tv_dy_title.setText(title);
        
        ll_dy_back = (LinearLayout) findViewById(R.id.ll_dy_back);
        img_dy = (ImageView) findViewById(R.id.img_dy);
        btn_dy_back = (ImageView) findViewById(R.id.btn_dy_back);
        btn_dy_back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                DYTVActivity.this.finish();
            }
        });
        
        ll_dy_back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                DYTVActivity.this.finish();
            }
        });
        
        dy_lv = (ListView) findViewById(R.id.dy_lv);
        // The fetch starts before the click listener is attached, but rows exist only after the
        // task's onPostExecute, so no click can arrive earlier.
        new MyTask().execute();
        
        dy_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                
                // The order id was stored as an Integer in getDyDetail, so it is turned back into
                // a String for the bundle.
                orderId = datalist1.get(position).get("orderid").toString();
                String title = datalist1.get(position).get("ordertitle").toString();
                String miaoshu = datalist1.get(position).get("orderdesc").toString();
                
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("orderId", orderId);
                bundle.putString("title", title);
                // The tapped item's own state; ifDy is rewritten by every getView call.
                Cursor mycursor = NewAlarms.getIsDyCursor(getContentResolver(), Integer.parseInt(orderId));
                bundle.putBoolean("dy", mycursor.getCount() == 0);
                mycursor.close();
                bundle.putInt("typeid", typeid);
                bundle.putString("desc", miaoshu);
                bundle.putString("position", position+"");
                intent.putExtras(bundle);
                intent.setClass(DYTVActivity.this, DYDetailActivity.class);
                // Request code 318 is the value onActivityResult checks; the bundle is also passed
                // as the options argument.
                startActivityForResult(intent,318 ,bundle);
            }
        });
    }
    
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful replies to request 318 are handled; a cancelled detail screen changes
        // nothing.
        if (requestCode == 318 && resultCode == RESULT_OK) {
            String shishi = data.getExtras().getString("shishi");
            // The "shishi" extra is expected as "status|position". Status "-1" leaves the row as
            // it is, and any other status marks the row subscribed.
            String status = shishi.split("\\|")[0];
            final String position = shishi.split("\\|")[1];
            if(!status.equals("-1")){
                // ListView children cover only the visible rows, so the adapter position is
                // shifted by the first visible index. For example, position 7 with first visible 5
                // gives child 2.
                int firstVisible = dy_lv.getFirstVisiblePosition();
                Button dy_btn3 = (Button) dy_lv.getChildAt(Integer.parseInt(position)-firstVisible).findViewById(R.id.dy_btn);
                dy_btn3.setBackground(getResources().getDrawable(R.drawable.dy_yes));
                dy_btn3.setClickable(false);
            }
        }
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    }
    
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    /**
     * Runs on MyTask's background thread. It asks for page 1 with a page size of 100 for TypeID id
     * and posts it with request code "012". It then turns each entry of "OrderList" into a map. A
     * null response returns an empty list. A JSON error stops parsing and returns the rows already
     * added.
     */
    public List getDyDetail() {
        JSONObject json = new JSONObject();
        lista = new ArrayList();
        try {
            json.put("TypeID", id);
            json.put("PageSize", 100);
            json.put("CurrentPage", 1);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 请求的数据
        String data_params = json.toString();
        Log.v("json数据", "1" + data_params);
        String code_params = "012";
        String myData = ConnectUtils.Post_Myparams(data_params, code_params);
        if (myData != null) {
            try {
                JSONArray jsList = new JSONObject(myData).getJSONArray("OrderList");
                for (int i = 0; i < jsList.length(); i++) {
                    Map<String, Object> map = new HashMap<String,Object>();
                    JSONObject jb = jsList.getJSONObject(i);
                    map.put("orderid", jb.getInt("ORDERID"));
                    map.put("ordertitle", jb.getString("ORDERTITTLE"));
                    map.put("orderdesc", jb.getString("ORDERDESC"));
                    map.put("icon", jb.getString("ORDERICON"));
                    map.put("pic", jb.getString("ORDERPIC"));
                    // Kept as the raw JSON value, which may be a number or a string; getView shows
                    // it through toString.
                    map.put("count", jb.get("ORDERNUM"));
                    map.put("ordertimetype", jb.getString("ORDERTIMETYPE"));
                    map.put("istop", jb.getString("IS_TOP"));
                    // ordertimetype chooses the source of "ordertime": "1" uses ORDERTIME, "2"
                    // uses ORDERNOTE, "3" uses ORDERWEEKTIME and "4" uses ORDERMONTHTIME. Any
                    // other value puts no "ordertime" entry.
                    if (map.get("ordertimetype").equals("1")) {
                        map.put("ordertime", jb.getString("ORDERTIME"));
                    }else if(map.get("ordertimetype").equals("2")){
                        map.put("ordertime", jb.getString("ORDERNOTE"));
                    }else if(map.get("ordertimetype").equals("3")){
                        map.put("ordertime", jb.getString("ORDERWEEKTIME"));
                    }else if(map.get("ordertimetype").equals("4")){
                        map.put("ordertime", jb.getString("ORDERMONTHTIME"));
                    }
                    lista.add(map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lista;
    }
    /**
     * Truncates both dates to local midnight and returns the difference in milliseconds, not days.
     * One day apart gives 86,400,000, and gaps beyond about 24.8 days exceed int range and wrap.
     */
    public int getGapCount(Date startDate, Date endDate){
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.setTime(startDate);
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MILLISECOND, 0);
         
        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTime(endDate);
        toCalendar.set(Calendar.HOUR_OF_DAY, 0);
        toCalendar.set(Calendar.MINUTE, 0);
        toCalendar.set(Calendar.SECOND, 0);
        toCalendar.set(Calendar.MILLISECOND, 0);
        return (int)(toCalendar.getTime().getTime() - fromCalendar.getTime().getTime());
    } 
    
    /**
     * 定义异步任务 ListView加载数据
     */
    class MyTask extends AsyncTask<Integer, Integer, Integer> {
        private ProgressDialog loadingDialog;// 加载对话框

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = ProgressDialog.show(DYTVActivity.this, "提示", "正在努力加载数据！");
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            int p = 1;
            publishProgress(p);

            datalist1 = new ArrayList();
            // The empty list created on the line above is replaced at once by getDyDetail's
            // result.
            datalist1 = getDyDetail();

            p = p+1;
            publishProgress(p);
            return p;
        }
        
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            
            // The first row whose "istop" is "1" supplies the header picture, and the loop stops
            // there; with no such row img_dy keeps its layout image.
            for (int i = 0; i < datalist1.size(); i++) {
                if (datalist1.get(i).get("istop").toString().equals("1")) {
                    String pic2 = datalist1.get(i).get("pic").toString().trim();
                    ImageLoader.getInstance().displayImage(pic2, img_dy, options);
                    break;
                }
            }
            
            // The adapter receives the same list object as datalist1, not a copy, so row positions
            // in the click listener match the adapter.
            adapter = new MyAdapter(DYTVActivity.this, datalist1);
            dy_lv.setAdapter(adapter);
            loadingDialog.dismiss();// 关闭进度条
        }
    }

    /**
     * Binds each map in mlist to a dy_item row and wires that row's subscribe button to save an
     * alarm and download images.
     */
    @SuppressLint("NewApi")
    public class MyAdapter extends BaseAdapter {

        private List<Map<String, Object>> mlist = new ArrayList();
        private LayoutInflater myInflater = null;
        private Context context;

        public MyAdapter(Context context, List list) {
            super();
            this.context = context;
            mlist = list;
        }

        public int getCount() {
            return mlist.size();
        }

        public Object getItem(int position) {
            return mlist.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Parses "yyyy-MM-dd HH:mm:ss" and returns null when the string does not match.
         */
        public Date StrToDate(String str) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = format.parse(str);
            } catch (Exception e) {
            }
            return date;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int p=position;
            // A holder is created on every call, but for recycled views it is replaced by the one
            // stored in the view's tag.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                myInflater = LayoutInflater.from(context);
                convertView = myInflater.inflate(R.layout.dy_item, null);
                holder.dy_icon = (ImageView) convertView.findViewById(R.id.dy_icon);
                holder.dy_desc = (TextView) convertView.findViewById(R.id.dy_desc);
                holder.dy_title = (TextView) convertView.findViewById(R.id.dy_title);
                holder.dy_count = (TextView) convertView.findViewById(R.id.dy_count);
                holder.ll = (LinearLayout) convertView.findViewById(R.id.lllo);
                convertView.setTag(holder);// 给view添加一个格外的数据
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Button dy_btn = (Button) holder.ll.findViewById(R.id.dy_btn);
            
            orderidid = mlist.get(p).get("orderid").toString().trim();
            final int orderid = Integer.parseInt(orderidid);
            // Looks up local alarms for this order id. No rows means not subscribed, which shows
            // dy_no. Any row shows dy_yes and makes the button unclickable. This runs on every
            // bind, so the button reflects the current store.
            Cursor mycursor = NewAlarms.GetList(DYTVActivity.this, " where orderid =" + orderid);
            boolean flag=mycursor.getCount()==0 ?true :false;
            mycursor.close();
            ifDy = flag;
            if (flag) {
                dy_btn.setBackground(getResources().getDrawable(R.drawable.dy_no));
            }else{
                dy_btn.setBackground(getResources().getDrawable(R.drawable.dy_yes));
                dy_btn.setClickable(false);
            }
            
            icon = mlist.get(position).get("icon").toString().trim();
            if (mlist != null) {
                // An empty icon URL shows the bundled default image instead of calling the image
                // loader.
                if(icon.equals("")){
                    holder.dy_icon.setImageDrawable(getResources().getDrawable(R.drawable.default_image));//默认图片
                }else{
                    ImageLoader.getInstance().displayImage(icon, holder.dy_icon, options);
                }
                count = mlist.get(position).get("count").toString().trim();
                holder.dy_count.setText(count);
                String title = mlist.get(position).get("ordertitle").toString().trim();
                holder.dy_title.setText(title);
                String desc = mlist.get(position).get("orderdesc").toString().trim();
                holder.dy_desc.setText(desc);
            }
            
            // Captures this row's bind-time state, so the click acts on the row tapped and not on
            // the shared ifDy field.
            final boolean notSubscribed =flag;
            dy_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String dianjiicon = mlist.get(p).get("icon").toString().trim();
                    String dianjipic = mlist.get(p).get("pic").toString().trim();
                    // saveicon and savepic must be set before saveAlarm reads them. The downloads
                    // run asynchronously, so the alarm can be saved before the image files exist.
                    saveicon = dianjiicon.replaceAll("[^\\w]", "");
                    savepic = dianjipic.replaceAll("[^\\w]", "");
                    new NewT().execute(dianjiicon);
                    new NewP().execute(dianjipic);
                    
                    // Only a row that was unsubscribed when bound saves an alarm. The image
                    // downloads and the click record run on every tap.
                    if (notSubscribed) {
                        dy_btn.setBackground(getResources().getDrawable(R.drawable.dy_yes));
                        dy_btn.setClickable(false);
                        
                        lab = mlist.get(p).get("ordertitle").toString().trim();
                        Toast.makeText(DYTVActivity.this, "已添加到提醒", Toast.LENGTH_SHORT).show();
                        ordertimetype = mlist.get(p).get("ordertimetype").toString().trim();
                        ordertime = mlist.get(p).get("ordertime").toString().trim();
                        // Resetting mId to -1 makes saveAlarm insert a new alarm rather than
                        // update the one saved by a previous tap.
                        mId=-1;
                        saveAlarm(orderid);
                    }
                    
                    // clickDyRecord does network I/O, so it runs on its own thread rather than the
                    // UI thread.
                    new Thread(new Runnable() {
                        
                        @Override
                        public void run() {
                            clickDyRecord(orderid);
                        }
                    }).start();
                }
            });
            
            
            return convertView;
        }

        
        private class ViewHolder {
            ImageView dy_icon;
            TextView dy_title;
            TextView dy_desc;
            TextView dy_count;
            Button dy_btn;
            LinearLayout ll;
        }
        
        //下载ICON
        private void downicon(String path) {
            // The file name is the URL with non-word characters removed, the same rule the click
            // handler uses for saveicon and savepic, so stored names match saved files.
            String rpath=path.replaceAll("[^\\w]", "");//保存路径
            try {
                // 创建一个url对象
                URL url = new URL(path);
                // 2.打开与服务器的连接
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // 3.设置相关的链接属性

                // 设置链接超时
                conn.setConnectTimeout(5 * 1000);
                // 设置请求的方式
                conn.setRequestMethod("GET");
                // 获取流数据之前
                conn.setDoInput(true);

                // 请求成功
                if (conn.getResponseCode() == 200) {
                    // 获取流
                    InputStream is = conn.getInputStream();
                    // Only an HTTP 200 response is decoded and saved. Any other status, and any
                    // exception, writes no file.
                    Bitmap bt = BitmapFactory.decodeStream(is);
                    savefile.saveBitmap(rpath, bt);
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        
      /**
       * Runs downicon on a background thread with the first argument only.
       */
      class NewT extends AsyncTask<String, Void, Void> {
          @Override
          protected Void doInBackground(String... params) {
              downicon(params[0]);
              return null;
          }

      }
      
      /**
       * Same body as NewT; a separate task lets the icon and picture downloads run independently.
       */
      class NewP extends AsyncTask<String, Void, Void> {
          @Override
          protected Void doInBackground(String... params) {
              downicon(params[0]);
              return null;
          }

      }
      
        
    }
    
    //服务器记录次数
    public void clickDyRecord(int orderid) {
        //唯一文本标识
        TelephonyManager telephonemanage = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The device id and the user name, or "0" when the name is empty, identify who tapped.
        String chuanhao = telephonemanage.getDeviceId();
        String userid = mSharedPreferenceUtil.getUserName();
        if (userid.equals("")) {
            userid = "0";
        }
        
        JSONObject json = new JSONObject();
        try {
            json.put("USERID", userid);
            json.put("USERIMEI", chuanhao);
            // Sends TYPEID 2 with the order id as CHLIDID under request code "054".
            json.put("TYPEID", 2);
            json.put("CHLIDID", orderid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 请求的数据
        String data_params = json.toString();
        /**
         * 请求码:054
         */
        String code_params = "054";
        String myData = ConnectUtils.Post_Myparams(data_params, code_params);
        if (myData != null) {
            try {
                JSONObject jsonObject = new JSONObject(myData);
                // The "Recode" value is read but not used; a missing key or malformed reply only
                // prints a stack trace.
                jsonObject.getString("Recode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    //保存订阅
  	private long saveAlarm(int orderid) {
  		// Builds the alarm from fields the click handler sets just before: lab, saveicon, savepic,
  		// ordertimetype, ordertime and mId. cfrom is 2, and type is typeid + 20.
  		NewAlarm alarm = new NewAlarm();
  		alarm.enabled = true;
  		alarm.id = mId;
  		alarm.cfrom = 2;
  		alarm.lable = lab;
  		alarm.alarmicon = saveicon;
  		alarm.webicon = savepic;
  		alarm.alerturl = null;
  		alarm.type = typeid+20;
  		alarm.order=orderid;
  		// ordertimetype must be numeric here, or parseInt throws.
  		alarm.timetype=Integer.parseInt(ordertimetype);
  		alarm.alarmtime=ordertime;
  		
  		long newid=0;
  		// mId of -1 inserts a new alarm, stores its new id in mId, and calls GetTimesDate with a
  		// final argument of 0. Otherwise the alarm is updated and GetTimesDate gets 1.
  		if (alarm.id == -1) {
  			newid=NewAlarms.addAlarm_date(DYTVActivity.this, alarm);
  			alarm.id = (int) newid;
  			System.out.println("-----------------" + alarm.id);

  			NewAlarms.GetTimesDate(DYTVActivity.this, alarm, ordertimetype,
  					ordertime, 0);

  			mId = alarm.id;
  		} else {

  			NewAlarms.Update(this, alarm);
  			NewAlarms.GetTimesDate(this, alarm, ordertimetype, ordertime, 1);
  		}
  		// The inserted id on the insert path, or 0 after an update.
  		return newid;
  	}
    
    
}
