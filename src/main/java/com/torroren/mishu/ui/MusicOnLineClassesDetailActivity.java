/*
 * Shows one category of online ringtones as a paged list fetched from a server and drawn by an
 * inner adapter. getMusic posts a request with the category index from the launching intent and
 * the current page, parses the reply into MusicClassesDetailVo items appended to
 * mClassesDetailVos, then signals mHandler to bind the list. Reaching the footer or pressing its
 * button advances currentPage and fetches again, and datasize, the server's total, decides when
 * the footer is removed. Tapping a row records it in history, starts playback through
 * MusicOnlineClickListener, downloads the file under upi/music/ on a background thread and posts
 * the item's ID with request code 043. When type is 0, a row's setting button hands a downloaded
 * file's path back to the caller as the activity result.
 */
package com.torroren.mishu.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.adapter.MusicOnlineClickListener;
import com.torroren.mishu.domain.HistoryMusicManager;
import com.torroren.mishu.domain.MyAppData;
import com.torroren.mishu.utils.ConnectUtils;
import com.torroren.mishu.utils.Downloader;
import com.torroren.mishu.utils.FileUtils;
import com.torroren.mishu.utils.HttpDownloadUtil;
import com.torroren.mishu.utils.SharedPreferenceUtil;
import com.torroren.mishu.vo.MusicClassesDetailVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click, list item click and scroll listener, so the handlers below are wired
 * directly to views in initEvent.
 */
public class MusicOnLineClassesDetailActivity extends BaseActivity implements OnClickListener,OnItemClickListener, OnScrollListener {
	private ListView listView;
	private LinearLayout ll_music_titlebar_back;
	private TextView tv_music_classes_title;
	private LinearLayout ll_music_classes_menu;
	private PopupWindow mPopupWindow;
	private Context mContext = this;
	private MyAdapter adapter;
	List<MusicClassesDetailVo> mClassesDetailVos;
	/**
	 * Category index from the "classes" extra; it indexes titleName and is sent to the server as
	 * TypeID position+1.
	 */
	int position;
	/**
	 * From the "type" extra: 0 shows each row's setting button, which returns a local file; 1
	 * hides it.
	 */
	int type;
	/**
	 * Row whose bottom buttons are expanded; -1 means no row is expanded.
	 */
	int currentPosition  = -1;
	SharedPreferenceUtil mPreferenceUtil;
	String Uid;
	private ProgressDialog progressDialog;
	private HttpDownloadUtil httpDownloadUtil;
	
	/**
	 * Static, so it is shared by every instance and keeps its value after the activity ends until
	 * it is set to null.
	 */
	public static String localPath;
	
	/**
	 * TotalNum from the latest response; onScroll compares it with the list size to tell when
	 * every row is loaded.
	 */
	int datasize = 0;
	int currentPage = 1;
	/**
	 * Adapter index of the last visible item, updated in onScroll; it can point at the footer.
	 */
	private int visibleLastIndex = 0;
    private int visibleItemCount;
	private View loadMoreView;
    private Button loadMoreButton;
    
    private HistoryMusicManager historyMusicManager;
	
	/**
	 * Indexed by position, so the "classes" extra must lie in 0..19 or initViews throws an index
	 * error.
	 */
	private String[] titleName = {"倒计时", "房租","广场舞", "健美操", "喝水","会议", "记账", "纪念日", "爬山" ,"跑步","平板支撑", "起床", "生日","睡觉",  "信用卡", "瑜伽", "约会", "自定义", "吃药", "缴费"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.musiconlineclassesdetailactivity);
		historyMusicManager = new HistoryMusicManager(this);
		mPreferenceUtil = new SharedPreferenceUtil(mContext, "userInfo");
        Uid = mPreferenceUtil.getId();
		mClassesDetailVos = new ArrayList<MusicClassesDetailVo>();
		// initViews must read the intent before getMusic uses position, and initEvent must create
		// the adapter before any response arrives, because mHandler binds it and later pages
		// append through it.
		initViews();
		initEvent();
		getMusic(currentPage);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// The playing flag and listener are static, so this stops a preview started from any row
		// before the screen leaves the foreground.
		if (MusicOnlineClickListener.isPlaying
				&& MusicOnlineClickListener.currentPlayListener != null) {
			MusicOnlineClickListener.currentPlayListener.stopPlayVoice();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Clearing the reference makes the next menu click build a fresh popup in
		// getPopupWindowInstance.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		return super.onTouchEvent(event);
	}

	@SuppressLint("ResourceAsColor")
	private void initViews() {
		ll_music_titlebar_back = (LinearLayout) findViewById(R.id.ll_music_titlebar_back);
		tv_music_classes_title = (TextView) findViewById(R.id.tv_music_classes_title);
		ll_music_classes_menu = (LinearLayout) findViewById(R.id.ll_music_classes_menu);
		listView = (ListView) findViewById(R.id.listView1);
		Intent intent = getIntent();
		position = intent.getIntExtra("classes", 0);
		tv_music_classes_title.setText(titleName[position]);
		type = intent.getIntExtra("type", 0);
		// The footer is added at 141, before mHandler first calls setAdapter, and it stays the
		// last item in the list.
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);  
        loadMoreButton = (Button)loadMoreView.findViewById(R.id.loadMoreButton);
        loadMoreButton.setBackgroundResource(R.color.grid_state_pressed);
        
        loadMoreButton.setOnClickListener(new OnClickListener() {  
            public void onClick(View v) {  
                loadMoreData();  
                System.out.println(listView.getCount());
                adapter.notifyDataSetChanged();  
                listView.setSelected(true);  
                // Keeps the first visible row in place: with firstVisibleItem 3 and
                // visibleItemCount 8, visibleLastIndex is 10, and 10 - 8 + 1 gives 3. The new page
                // arrives later through mHandler, which repeats this selection.
                listView.setSelection(visibleLastIndex - visibleItemCount + 1);   
            }  
        });  
        listView.addFooterView(loadMoreView);
		
	}

	private void initEvent() {

		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		ll_music_titlebar_back.setOnClickListener(this);
		ll_music_classes_menu.setOnClickListener(this);
		adapter = new MyAdapter();
		
		
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_music_titlebar_back:
			// The loading dialog is dismissed first so it does not outlive the finished activity.
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			finish();
			break;
		case R.id.ll_music_classes_menu:
			// Builds the popup on first use or dismisses the open one, so the call below shows it
			// again either way.
			getPopupWindowInstance();
			mPopupWindow.showAsDropDown(ll_music_classes_menu);
			break;

		default:
			break;
		}
	}

	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(progressDialog != null){
			progressDialog.dismiss();
		}
	}


	/**
	 * Sends IMEI, user ID, page size 10, the requested page and TypeID with request code 016. For
	 * example, category 0, page 2 asks for rows 11 to 20 of TypeID 1.
	 */
	private void getMusic(final int currntPage){
		putAsyncTask(new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Indeterminate and not cancelable, so it stays up until onPostExecute or a back
				// or close action dismisses it.
				progressDialog = ProgressDialog.show(MusicOnLineClassesDetailActivity.this, "", "正在加载网络声音...", true,false);
			}

			@Override
			protected String doInBackground(Void... params) {
				JSONObject mJsonObject = new JSONObject();
				try {
					mJsonObject.put("USERIMEI",MyAppData.PhoneIMEI);
					mJsonObject.put("UserID", Uid);
					mJsonObject.put("PageSize", 10);
					mJsonObject.put("CurrentPage", currntPage);
					mJsonObject.put("TypeID", position+1);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String data_params = mJsonObject.toString();
				String code_params = "016";
				String myData = ConnectUtils.Post_Myparams(data_params,
						code_params);
				return myData;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A null reply skips parsing, but the dialog below is still dismissed.
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result);
						// TotalNum is read before Recode is checked, so datasize updates even when
						// Recode is not 1. A missing key throws JSONException and leaves the list
						// unchanged.
						int reco = json.getInt("Recode");
						datasize = json.getInt("TotalNum");
						if (reco == 1) {
							JSONArray array = json.optJSONArray("SpeechList");
							if (array != null) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject detail = array.getJSONObject(i);
									MusicClassesDetailVo mClassesDetailVo = new MusicClassesDetailVo();
									mClassesDetailVo.setMusicId(detail
											.getString("SpeechID"));
									mClassesDetailVo.setUserAvatar(detail
											.getString("AddUserPic"));
									mClassesDetailVo.setMusicName(detail
											.getString("SpeechName"));
									mClassesDetailVo.setAddUserNick(detail
											.getString("AddUserNick"));
									mClassesDetailVo.setMusicSacn(detail
											.getString("SpeechSacn"));
									mClassesDetailVo.setMusicUrl(detail
											.getString("SpeechFile"));
									// Tests the field currentPage, not the parameter. Both
									// branches append to the same mClassesDetailVos.
									if (currentPage == 1) {
										mClassesDetailVos.add(mClassesDetailVo);
									} else {
										adapter.addMusicItem(mClassesDetailVo);
									}
								}
							}
							// Sent only when Recode is 1. mHandler then binds the adapter on the
							// thread that owns it.
							Message message = mHandler.obtainMessage();
							message.what = 291;
							mHandler.sendMessage(message);
						} 
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if(progressDialog != null){
					progressDialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * Created without an explicit Looper, so it runs on the thread that builds the activity, the
	 * main thread.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) { 
			switch (msg.what) {
			// list data loaded: rebind the adapter and restore the scroll position
			case 291:
				// Setting the adapter again returns the list to the top, which is why the
				// selection below is restored afterward.
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				listView.setSelection(visibleLastIndex - visibleItemCount + 1);  
				break;
			default:
				break;
			}
		}
	};
	
	
    /**
     * Draws rows from the activity's shared mClassesDetailVos. Avatars show a stub image while
     * loading, are cached in memory and on disk, and get rounded corners of radius 10.
     */
    class MyAdapter extends BaseAdapter{
    	private DisplayImageOptions options = new DisplayImageOptions.Builder()  
        .showStubImage(R.drawable.person_info_avatar)
        .cacheInMemory()
        .cacheOnDisc()
        .displayer(new RoundedBitmapDisplayer(10))  
        .build();
		@Override
		public int getCount() {
			return mClassesDetailVos.size();
		}

		@Override
		public Object getItem(int position) {
				return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = new View(mContext);
			ViewHolder holder = new ViewHolder();
			// Held as final so the click listeners created for this row act on this item even
			// after the view is recycled.
			final MusicClassesDetailVo musicClassesDetailVo = mClassesDetailVos.get(position);
			if(convertView == null){
				view = View.inflate(mContext, R.layout.musicclassesdetail_item, null);
				holder.music_classes_detail_root = (RelativeLayout) view.findViewById(R.id.music_classes_detail_root);
				holder.avatar = (ImageView) view.findViewById(R.id.music_classes_detail_avatar);
				holder.musicName = (TextView) view.findViewById(R.id.music_name);
				holder.uererName = (TextView) view.findViewById(R.id.music_user_name);
				holder.hot = (TextView) view.findViewById(R.id.music_hot);
				holder.timeLong = (TextView) view.findViewById(R.id.music_long);
				holder.listen = (ImageView) view.findViewById(R.id.music_audition_item_btn);
				holder.collection = (ImageView) view.findViewById(R.id.music_collection_item_btn);
				holder.setting = (ImageView) view.findViewById(R.id.music_setting_item_btn);
				holder.bottom_btns = (RelativeLayout) view.findViewById(R.id.bottom_btns);
				// The holder is stored under the layout ID as its tag key, and recycled views read
				// it back with the same key.
				view.setTag(R.layout.musicclassesdetail_item, holder);
			}else{
				view = convertView;
				holder = (ViewHolder) view.getTag(R.layout.musicclassesdetail_item);
			}
				
			ImageLoader.getInstance().displayImage(mClassesDetailVos.get(position).getUserAvatar(), holder.avatar, options);  
			holder.musicName.setText(mClassesDetailVos.get(position).getMusicName());
			holder.uererName.setText(mClassesDetailVos.get(position).getAddUserNick());
			holder.hot.setText("热度："+ mClassesDetailVos.get(position).getMusicSacn());
			// Only the row chosen in onItemClick shows its bottom buttons; recycled views must be
			// reset to GONE in the other case.
			if(position == currentPosition){
				holder.bottom_btns.setVisibility(View.VISIBLE);
			}else {
				holder.bottom_btns.setVisibility(View.GONE);
			}
			final ViewHolder rowHolder = holder;
			// The listen button is hidden here, but its listener is still attached for this row.
			holder.listen.setVisibility(View.GONE);
			holder.listen.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new FileUtils();
					String path=FileUtils.SDPath;
					path=path+"/upi/music/";
					File musicDir = new File (path);
					// Searches the whole directory tree under upi/music/ for name.mp3. A match
					// sets the static localPath to the file directly under that directory.
					Boolean isFind = getFiles(musicDir, musicFileName(musicClassesDetailVo.getMusicName()));
					System.out.println("============>>>>" + isFind);
					if(isFind){
						localPath = FileUtils.SDPath+"/upi/music/"+musicFileName(musicClassesDetailVo.getMusicName());
						
					}
					historyMusicManager.add(musicClassesDetailVo.getMusicUrl(), musicClassesDetailVo.getMusicName(),
							musicClassesDetailVo.getAddUserNick(), musicClassesDetailVo.getUserAvatar());
					// Receives the row's listen button and this adapter, unlike onItemClick, which
					// passes null for the button.
					new MusicOnlineClickListener(musicClassesDetailVo,rowHolder.listen,MyAdapter.this,MusicOnLineClassesDetailActivity.this);

					shiTing(position);
				}
			});
			if(type == 1){
				holder.setting.setVisibility(View.GONE);
			}
			
			if(type == 0){
				holder.setting.setVisibility(View.VISIBLE);
				holder.setting.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new FileUtils();
						String path=FileUtils.SDPath;
						path=path+"/upi/music/";
						File musicDir = new File (path);
						Boolean isFind = getFiles(musicDir, musicFileName(musicClassesDetailVo.getMusicName()));
						// A found file is returned as localMp3Path and localMp3Name with RESULT_OK
						// and ends the activity. localPath is cleared at once, so nothing stale
						// carries over.
						if(isFind){
							localPath = FileUtils.SDPath+"/upi/music/"+musicFileName(musicClassesDetailVo.getMusicName());
							Intent intent = new Intent();
							intent.putExtra("localMp3Path", localPath);
							localPath = null;
							intent.putExtra("localMp3Name", musicClassesDetailVo.getMusicName());
							setResult(RESULT_OK, intent);
							finish();
						}else{
							Toast.makeText(mContext, "您还没下载该铃声！", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			return view;
		}
		/**
		 * Only appends to the shared list; the caller must notify the adapter, as mHandler does
		 * after each page.
		 */
		public void addMusicItem(MusicClassesDetailVo musicItem){
			mClassesDetailVos.add(musicItem);
		}
	}
	
	/**
	 * Caches the row's child views so recycled rows skip repeated findViewById calls.
	 */
	private class ViewHolder{
		ImageView avatar;
		TextView musicName;
		TextView uererName;
		TextView hot;
		TextView timeLong;
		ImageView listen; 
		ImageView collection;
		ImageView setting;
		RelativeLayout music_classes_detail_root;
		RelativeLayout bottom_btns;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MusicClassesDetailVo musicClassesDetailVo = mClassesDetailVos.get(position);
		new MusicOnlineClickListener(musicClassesDetailVo,null,adapter,this);
		historyMusicManager.add(musicClassesDetailVo.getMusicUrl(), musicClassesDetailVo.getMusicName(),
				musicClassesDetailVo.getAddUserNick(), musicClassesDetailVo.getUserAvatar());
		// Expands the tapped row's bottom buttons on the redraw that notifyDataSetChanged
		// triggers.
		currentPosition = position;
		adapter.notifyDataSetChanged();
		
		
		// The download runs on a plain thread into upi/music/ under musicFileName. Its result code
		// is only printed, and the list is read from that thread.
		if(isNetWorkAvaliable()){
			
			new Thread(){
				public void run() {
				httpDownloadUtil = new HttpDownloadUtil();
				
				int result = httpDownloadUtil.downFile( mClassesDetailVos.get(position).getMusicUrl(), "upi/music/",                         
						musicFileName(mClassesDetailVos.get(position).getMusicName()));
				System.out.println(result);
				}
			}.start();
	
		}
		// Posts the item's ID with request code 043 whether or not the download was started.
		shiTing(position);
		
		
		
	}
	
	 private static String musicFileName(String musicName) {
	        // Appends .mp3 and keeps only the last path segment, so "a/b" becomes "b.mp3" and
	        // names cannot reach into subdirectories.
	        return new File(musicName + ".mp3").getName();
	 }

	 /**
	  * One Downloader per URL, so repeated requests reuse the same instance until downLoadHandler
	  * removes it.
	  */
	 private Map<String, Downloader> downloaders = new HashMap<String, Downloader>();

	 public void startDownload(final String urlstr,String localfile){
	        // Each new Downloader gets four threads and reports to downLoadHandler.
	        final int    threadcount = 4;
	        Downloader downloader = downloaders.get(urlstr);
	        if(downloader==null){
	            downloader = new Downloader(urlstr,localfile, threadcount,MusicOnLineClassesDetailActivity.this,downLoadHandler);
	            downloaders.put(urlstr, downloader);
	        }

	        boolean downloading = downloader.isdownloading();
	        // A Downloader that is already running is not restarted; otherwise its saved info is
	        // loaded before download begins.
	        if(!downloading){
	        	downloader.getDownloaderInfors();
					downloader.download();
			}
		}

	private Handler downLoadHandler=new Handler(){
		   public   void handleMessage(Message msg) {
		        // Code 1 carries the URL in obj. The entry is deleted, reset and removed, so a
		        // later startDownload for that URL builds a new Downloader.
		        if(msg.what==1){    
		            String    urlstr = (String)msg.obj;			
		            int        lengh = msg.arg1;
		            
		        	Toast.makeText(MusicOnLineClassesDetailActivity.this, "下载完成！", Toast.LENGTH_SHORT).show();
		        	
		            Downloader downloader = downloaders.get(urlstr);
	                downloader.delete(urlstr);
	                downloader.reset();
	                downloaders.remove(urlstr);
		        }
		    }
		};
	
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {  
        // lastIndex equals the item count, which is the footer's index. With 10 rows the footer is
        // index 10, so stopping with visibleLastIndex at 10 loads the next page.
        int itemsLastIndex = adapter.getCount() - 1;
        int lastIndex = itemsLastIndex + 1;
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE  
                && visibleLastIndex == lastIndex) {  
        	loadMoreData();  
        }  
        
	}  
	
    @Override  
    public void onScroll(AbsListView view, int firstVisibleItem,  
                         int visibleItemCount, int totalItemCount) {  
        this.visibleItemCount = visibleItemCount;
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;  
        
        // totalItemCount includes the footer, so once it equals datasize + 1 every row is present
        // and the footer goes. For example, TotalNum 23 makes this true at 24.
        if(totalItemCount == datasize+1){
        	listView.removeFooterView(loadMoreView);
        }
    } 
  
    private void loadMoreData(){  
       
        // Both branches advance currentPage by one and fetch that page.
        int count = adapter.getCount();  
        if(count+10<=datasize){
        	currentPage = currentPage+1;
        	getMusic(currentPage);
        	
        }else{
        	currentPage = currentPage+1;
        	getMusic(currentPage);
        }
    }  
      
    // searches the directory tree below file for a file named mName
    public boolean getFiles(File file, String mName) { 
           // listFiles returns null for a missing or unreadable directory, which yields false.
           // Hidden or unreadable subdirectories are skipped, and other entries must match the
           // name exactly.
           File f[] = file.listFiles();  
           if(f != null){ 
          for(int i=0;i<f.length;i++){    
              if(f[i].isDirectory() && !f[i].isHidden() && f[i].canRead()){    
                  if(getFiles(f[i], mName)){
                      return true;
                  }
              }else{    
                  String f_str = f[i].getName();    
                  if(f_str.equals(mName)){    
                      return true;    
                  }     
              }    
          }   
           }
          return false;    
      }
    
    private void shiTing(final int positon){
    	putAsyncTask(new AsyncTask<Void, Void, String>(){
    		
    		@Override
    		protected String doInBackground(Void... params) {
    			JSONObject mJsonObject = new JSONObject();
    			String userId = mPreferenceUtil.getId();
    			try {
    				// An empty stored user ID is sent as the number 0 instead of the string. There
    				// is no onPostExecute, so the reply is discarded.
    				if("".equals(userId)){
    					mJsonObject.put("UserID", 0);
    				}else{
    					mJsonObject.put("UserID", userId);
    				}
    				// Reads the list by index in the background, so positon must still be valid
    				// when the task runs.
    				mJsonObject.put("SpeechID", mClassesDetailVos.get(positon).getMusicId());
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}

    			String data_params = mJsonObject.toString();
    			String code_params = "043";
    			String myData = ConnectUtils.Post_Myparams(data_params, code_params);
    			return myData;
    		}
    	});
    }
    
    
	private void getPopupWindowInstance() {
		// The instance is reused until onTouchEvent clears it. Here an existing one is only
		// dismissed, and onClick shows it again.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		} else {
			initPopuptWindow();
		}

	}
	private void initPopuptWindow() {
		View popupWindow = LayoutInflater.from(this).inflate(R.layout.menu_popwindow, null);
		RelativeLayout menu_home_ll = (RelativeLayout) popupWindow.findViewById(R.id.menu_home_ll);
		RelativeLayout menu_remaid_rl = (RelativeLayout) popupWindow.findViewById(R.id.menu_remaid_rl);
		RelativeLayout menu_activity_ll = (RelativeLayout) popupWindow.findViewById(R.id.menu_activity_ll);
		RelativeLayout menu_friend_ll = (RelativeLayout) popupWindow.findViewById(R.id.menu_friend_ll);
		RelativeLayout menu_calendar_ll = (RelativeLayout) popupWindow.findViewById(R.id.menu_calendar_ll);
		RelativeLayout menu_notes_ll = (RelativeLayout) popupWindow.findViewById(R.id.menu_notes_ll);
		RelativeLayout menu_setting_ll = (RelativeLayout) popupWindow.findViewById(R.id.menu_setting_ll);
		
		// Each menu entry starts another screen and then dismisses the menu, leaving this activity
		// on the back stack.
		menu_home_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent toHome = new Intent(MusicOnLineClassesDetailActivity.this, MainActivity.class);
				startActivity(toHome);
				mPopupWindow.dismiss();
			}
		});
		menu_remaid_rl.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent toRemaid = new Intent(
								MusicOnLineClassesDetailActivity.this,
								NewRemindActivity.class);
						startActivity(toRemaid);
						mPopupWindow.dismiss();
					}
				});
		
		menu_activity_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toQunzu = new Intent(MusicOnLineClassesDetailActivity.this,QunZuActivity.class);
				startActivity(toQunzu);
				mPopupWindow.dismiss();
			}
		});
		menu_friend_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toFriend = new Intent(MusicOnLineClassesDetailActivity.this,MyFriendActivity.class);
				startActivity(toFriend);
				mPopupWindow.dismiss();
			}
		});
		menu_calendar_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toCalendar = new Intent(MusicOnLineClassesDetailActivity.this, MyCalendarActivity.class);
				startActivity(toCalendar);
				mPopupWindow.dismiss();

			}
		});
		menu_notes_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toNote = new Intent(MusicOnLineClassesDetailActivity.this,NoteActivity.class);
				startActivity(toNote);
				mPopupWindow.dismiss();
			}
		});
		menu_setting_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toSetting = new Intent(MusicOnLineClassesDetailActivity.this,SettingActivity.class);
				startActivity(toSetting);
				mPopupWindow.dismiss();
			}
		});
		// Fixed at 380 pixels wide. The background drawable lets outside touches dismiss it along
		// with setOutsideTouchable.
		mPopupWindow = new PopupWindow(popupWindow, 380, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
	}
}
