/*
 * Lets the user pick friends from a list fetched from the server, then either creates a new chat
 * group with them or adds them to an existing group, depending on the groupid extra. MyTask loads
 * the friends off the main thread through getFriend and binds them to MyAdapter. The checkbox
 * listeners in MyAdapter keep listItemId and listItemString in step with the checked rows. The add
 * button starts ATask, which runs addtoqunzu to call EMGroupManager and then post to the server. A
 * chat-service refusal sets chatRefused, so onPostExecute keeps this screen open instead of
 * returning to QunZuActivity.
 */
package com.torroren.mishu.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.MyApplication;
import com.torroren.mishu.R;
import com.torroren.mishu.domain.MyAppData;
import com.torroren.mishu.utils.CalculationOfDistance;
import com.torroren.mishu.utils.ConnectUtils;
import com.torroren.mishu.utils.SharedPreferenceUtil;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QunZuAddActivity extends BaseActivity{

	private ListView listview;
	List<Map<String,Object>> lista;
	/**
	 * Holds the ids of the checked friends, in the order they were checked; index i here and index
	 * i in listItemString describe the same friend.
	 */
	List<Integer> listItemId=new ArrayList<Integer>();
	/**
	 * Holds the user codes of the checked friends, parallel to listItemId; these codes, not the
	 * ids, are the members sent to EMGroupManager.
	 */
	List<String> listItemString=new ArrayList<String>();
	private MyAdapter adapter;
	EMGroupManager em= EMGroupManager.getInstance();
	private LinearLayout ll_qunzuadd_back;
	List<Map<String,Object>> datalist;
	Button qunzuadd_add;
	SharedPreferenceUtil mSharedPreferenceUtil;
	private String myFriCode;
	Bundle bundle;
	String userId;
	String groupid;
	String groupcode;
	boolean isLogin;
	boolean chatRefused; // the chat service refused the last add, so the server was not told
	DisplayImageOptions options;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qunzuadd);
		bundle = getIntent().getExtras();
		// A missing groupid extra falls back to "0", which addtoqunzu treats as creating a new
		// group rather than adding to an existing one.
		groupid = bundle.getString("groupid", "0");//得到传过来的groupid用于判断是创建群组还是添加到群组
		groupcode = bundle.getString("groupcode");
		userId = bundle.getString("userId");
		System.out.println("AAAAAAAAAAAAAAAAA"+userId);
		System.out.println("AAAAAAAAAAAAAAAAA"+groupcode);
		MyApplication.getInstance().addActivity(this);
		
		ll_qunzuadd_back=(LinearLayout) findViewById(R.id.ll_qunzuadd_back);
		qunzuadd_add=(Button) findViewById(R.id.qunzuadd_add);
		qunzuadd_add.setOnClickListener(listener);
		ll_qunzuadd_back.setOnClickListener(listener);

		mSharedPreferenceUtil = new SharedPreferenceUtil(getApplicationContext(), "userInfo");
		// Replaces the userId read from the extras just above, so every request from this screen
		// uses the stored login id.
		userId = mSharedPreferenceUtil.getId();
		isLogin = mSharedPreferenceUtil.getIsLogin();
		//ImageLoader初始化文件
				options = new DisplayImageOptions.Builder().showStubImage(R.drawable.person_info_avatar)
						.showImageForEmptyUri(R.drawable.person_info_avatar)
						.displayer(new RoundedBitmapDisplayer(10)).showImageOnFail(R.drawable.person_info_avatar)
						.cacheInMemory().cacheOnDisc().build();
			
		listview=(ListView) findViewById(R.id.qunzu_myfriends_lis);
		// The friend list is fetched in the background; listview has no adapter until MyTask's
		// onPostExecute runs.
		new MyTask().execute();

	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);		
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private View.OnClickListener listener=new View.OnClickListener() {
		final Intent intent = new Intent();
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_qunzuadd_back: 
                this.intent.setClass(QunZuAddActivity.this, QunZuActivity.class); 
                startActivity(this.intent); 
                QunZuAddActivity.this.finish(); 
				break;
			case R.id.qunzuadd_add:
				// With nothing checked the tap does nothing, so addtoqunzu always receives at
				// least one selected friend.
				if( listItemId.size()!= 0){
					new ATask().execute();
				}
				break;
			default:
				break;
			}
		}
	};
	
	class ATask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... arg0) {
			addtoqunzu();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Refused by the chat service: the screen stays, with the friends still checked.
			if (chatRefused) {
				chatRefused = false;
				Toast.makeText(QunZuAddActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// Reached on success and also after a JSONException, because addtoqunzu only prints
			// that exception and does not flag it.
			startActivity(new Intent(QunZuAddActivity.this,QunZuActivity.class));
			QunZuAddActivity.this.finish();
			
		}
	}
	
	void addtoqunzu(){
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		for (int i=0;i < listItemId.size();i++){
			sb.append(String.valueOf(listItemId.get(i)) +","); 
			sb2.append(listItemString.get(i)+","); 
		}   
		String linshi = sb.toString();
		String linshi2 = sb2.toString();
		if(linshi != "")//处理数据，去掉最后一个逗号
		{
			// Both joined strings end with a comma, so the last character is cut. For ids [12, 7]
			// and codes ["a", "b"] this gives "12,7" and "a,b", and temp becomes ["a", "b"]. The
			// add button guarantees at least one item, so neither string is empty here.
			linshi = linshi.substring(0, linshi.length() - 1);
			linshi2 = linshi2.substring(0, linshi2.length() - 1);
		}
		String temp[]= linshi2.split(",");
		
		JSONObject json = new JSONObject();
		try {
			if(groupid.equals("0")){//如果得到的groupid是0，代表是在easemob上创建群组
				// The creator's own id is put first. With userId "5" and linshi "12,7",
				// GROUPUSERIDS is "5,12,7".
				json.put("GROUPUSERIDS", new StringBuilder(userId).append(",").append(linshi).toString());
				String code_params="028";
				// This local groupcode hides the field of the same name. It starts empty and takes
				// the id assigned by the chat service when the group is created.
				String groupcode = "";
				if(temp.length!=0){
					EMChat.getInstance().init(getApplicationContext());
					// Creates a public group named "群聊" whose members are the selected user codes.
					// If it throws, control jumps to the EaseMobException handler, so the server
					// post below is skipped.
					EMGroup emg=em.createPublicGroup("群聊","",temp,false);//创建群聊
					groupcode=emg.getGroupId();//得到groupcode返回值，为环信分配
				}
				
				json.put("USERID", userId);
				json.put("GROUPID", groupid);
				json.put("GROUPCODE", groupcode);
				
				String data_params=json.toString();
				ConnectUtils.Post_Myparams(data_params, code_params);
			}else{//如果不等于0，代表是向已有群组添加成员，直接添加到groupcode中
				json.put("GROUPUSERIDS", linshi);
				String code_params="029";
				// Adds the selected codes to the existing group named by the groupcode field from
				// the extras. The post to the server happens only if this call returns without
				// throwing.
				em.addUsersToGroup(groupcode, temp);
				json.put("USERID", userId);
				json.put("GROUPID", groupid);
				json.put("GROUPCODE", groupcode);
				String data_params=json.toString();
				// The server's reply is not read; success is judged only by whether the
				// chat-service call threw.
				ConnectUtils.Post_Myparams(data_params, code_params);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (EaseMobException e) {
			e.printStackTrace();
			// Tells ATask's onPostExecute to stay on this screen; the checked friends and both
			// selection lists are left as they were.
			chatRefused = true;
		}
	}
	

	//得到好友列表
	public List getFriend(){
		JSONObject json = new JSONObject();
		lista =new ArrayList<Map<String,Object>>();
		try {
			json.put("USERIMEI", MyAppData.PhoneIMEI);
			json.put("USERID", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data_params= json.toString();
		String code_params="023";//参数设置完毕，提交的功能号为023，获取好友列表
		String myData= ConnectUtils.Post_Myparams(data_params, code_params);
		if (myData!=null) {
			try {
				JSONObject json1 = new JSONObject(myData);
				JSONArray userList = json1.getJSONArray("FriendList");
				for (int i = 0; i < userList.length(); i++) {
					Map<String,Object> map = new HashMap<String,Object>();
					JSONObject jb = userList.getJSONObject(i);
					map.put("usernick", jb.getString("USERNICK"));
					map.put("userdesc", jb.getString("USERDESC"));
					map.put("userpic", jb.getString("USERPIC"));
					// The id is stored as an Integer; the checkbox listener later turns it back
					// into an int through toString and parseInt.
					map.put("userid", jb.getInt("USERID"));
					map.put("usercode", jb.getString("USERCODE"));
					map.put("longitude", jb.getString("LASTLOGINLONGITUDE"));
					map.put("latitude", jb.getString("LASTLOGINLATITUDE"));
					map.put("time", jb.getString("LASTLOGINTIME"));
					lista.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return lista;
	}

	 class MyTask extends AsyncTask<Integer, Integer, Integer> 
		{
			private ProgressDialog loadingDialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// 显示进度框
				loadingDialog = ProgressDialog.show(QunZuAddActivity.this, "提示","正在努力加载数据！");
			}

			@Override
			protected Integer doInBackground(Integer... params) 
			{

				int p = 1;
				publishProgress(p);	
				datalist = new ArrayList<Map<String,Object>>();
				// The empty list made on the line above is replaced at once by the list that
				// getFriend builds.
				datalist = getFriend();
				p++;
				publishProgress(p);	
				return p;
			}

			@Override
			protected void onPostExecute(Integer result)
			{
			super.onPostExecute(result);
			// 取消等待进度框
			loadingDialog.dismiss();

			// datalist is the same list object that the adapter holds as mlist, which is why the
			// checkbox listeners can read rows from datalist.
			adapter = new MyAdapter(QunZuAddActivity.this,datalist);
			listview.setAdapter(adapter);	
			}

		}	
	 
	 public class MyAdapter extends BaseAdapter{

			/**
			 * Caches one inflated row per position and never recycles it. This keeps each checkbox
			 * listener's captured position matched to its row.
			 */
			HashMap<Integer, View> map = new HashMap<Integer, View>();
			private List<Map<String, Object>> mlist = new ArrayList<Map<String, Object>>();
			private LayoutInflater myInflater = null;
			/**
			 * One entry per row, all false at first; it is updated by the listeners and read back
			 * at the end of getView.
			 */
			List<Boolean> mChecked;
			private Context context;

			public MyAdapter(Context context,List list){
				this.context=context;
				mlist = list;
				mChecked = new ArrayList<Boolean>();
		        for (int i = 0; i < list.size(); i++) {
		            mChecked.add(false);
		        }
			}
			@Override
			public int getCount() {
				
				return mlist.size();
			}
			@Override
			public Object getItem(int position) {
				return mlist.get(position);
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			private class ViewHolder {
				public ViewHolder() {
					super();
				}

				ImageView icon;
				TextView nick;
				TextView desc;
				TextView timelogin;
				TextView distance;
				CheckBox qunzuadd_ischeck;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final int p = position;
				ViewHolder holder = new ViewHolder();
				View view;
				if (map.get(position) == null) {
					myInflater = LayoutInflater.from(context);
					view = myInflater.inflate(R.layout.qunzuadd_item, null);
					holder.icon = (ImageView) view.findViewById(R.id.qunzu_img_header);
					holder.nick = (TextView) view.findViewById(R.id.qunzu_tv_nick);
					holder.desc = (TextView) view.findViewById(R.id.qunzu_tv_desc);
					holder.timelogin = (TextView) view.findViewById(R.id.qunzu_tv_timelogin);
					holder.distance = (TextView) view.findViewById(R.id.qunzu_tv_distance);
					holder.qunzuadd_ischeck =(CheckBox) view.findViewById(R.id.qunzuadd_ischeck);
					
					holder.qunzuadd_ischeck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
		                @Override  
		                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
		                	int selectedid = 0;
		                	String selectedCode ="0";
		                	// p is the position captured when this row was first inflated. Because
		                	// the row is cached per position, p stays correct for this checkbox.
		                	mChecked.set(p, isChecked);
		                    if (isChecked) {  
		                        String selectedUserid =  datalist.get(p).get("userid").toString();
								selectedCode=  datalist.get(p).get("usercode").toString();
								selectedid = Integer.parseInt(selectedUserid);
		                        listItemId.add(selectedid);
		                        listItemString.add(selectedCode);
		                    }else {  
		                        // 取消选中时移除该好友的id和code
		                        selectedid = Integer.parseInt(datalist.get(p).get("userid").toString());
		                        selectedCode = datalist.get(p).get("usercode").toString();
		                        // Integer.valueOf makes this call remove(Object), taking out the
		                        // matching id; passing a plain int would remove by index instead.
		                        listItemId.remove(Integer.valueOf(selectedid));
		                        // Removes the first equal code, so unchecking a row keeps both
		                        // lists the same length.
		                        listItemString.remove(selectedCode);
		                    }  
		                }  
		            });  
					view.setTag(holder);
					map.put(position, view);
				} else {
					view = map.get(position);
					holder = (ViewHolder) view.getTag();
				}
				
				
				if (mlist != null) {
					String userpic = mlist.get(position).get("userpic").toString().trim();
					if(userpic.equals(""))
					    holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.person_info_avatar));
					else	    
					    ImageLoader.getInstance().displayImage(userpic, holder.icon, options);
					
					String nick = mlist.get(position).get("usernick").toString().trim();
					holder.nick.setText(nick);
					
					String desc = mlist.get(position).get("userdesc").toString().trim();
					holder.desc.setText(desc);
					
					/**************计算跟自己的距离********************/
					double lon1 = Double.parseDouble(mlist.get(position).get("longitude").toString().trim());
					double lat1 = Double.parseDouble(mlist.get(position).get("latitude").toString().trim());
					// The friend's last login position is measured against the position held in
					// MyApplication. The result is truncated to whole meters, so 153.7 shows as
					// "153米".
					double distance = CalculationOfDistance.GetDistance(lon1, lat1, MyApplication.lontitude, MyApplication.latitude);
					holder.distance.setText(String.valueOf((int)distance)+"米");
					
					/**************计算当前时间与最后登录时间差********************/
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					//获取当前时间
					Date curDate = new Date(System.currentTimeMillis());	
					// Formatting and then parsing the current time drops its milliseconds, so both
					// times are compared at whole-second precision.
					String curTime = formatter.format(curDate);
					String loginTime = mlist.get(position).get("time").toString().trim();
					long chaTimeDay = 0;
					try {
						// Integer division picks the coarsest nonzero unit. A gap of 2 hours 30
						// minutes gives 0 days, then 2 hours, so the label is "2小时前". A gap of 40
						// minutes falls through to "40分前".
						chaTimeDay = (formatter.parse(curTime).getTime() -formatter.parse(loginTime).getTime())/(24*60*60*1000);
						String time = String.valueOf(chaTimeDay)+"天";
						if(chaTimeDay==0)
						{
							long chaTimeHour = (formatter.parse(curTime).getTime() -formatter.parse(loginTime).getTime())/(60*60*1000);
							time = String.valueOf(chaTimeHour)+"小时";
							if(chaTimeHour==0)
							{
								long chaTimeMin = (formatter.parse(curTime).getTime() -formatter.parse(loginTime).getTime())/(60*1000);
								time = String.valueOf(chaTimeMin)+"分";
							}
						}
						holder.timelogin.setText(time+"前");
					} catch (ParseException e) {
						// If the login time cannot be parsed, timelogin keeps whatever text it
						// already showed.
						e.printStackTrace();
					}
					
					// Applies the stored state again. CompoundButton fires its listener only when
					// the state actually changes, so this does not add the same friend twice.
					holder.qunzuadd_ischeck.setChecked(mChecked.get(position));
				}	
				return view;
			}
	 }
	
}
