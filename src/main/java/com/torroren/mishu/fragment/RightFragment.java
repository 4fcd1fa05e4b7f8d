/*
 * Side menu that shows two weather values and opens a subscription channel list from a circular
 * menu. onCreate starts a background fetch of the weather JSON; the worker stores the two values
 * in fields and always posts message 0, whose handler writes them into the two text views.
 * onItemClick turns the tapped menu view into a channel id and title and starts DYTVActivity with
 * them, and the share label sends a share of the app.
 */
package com.torroren.mishu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torroren.mishu.R;
import com.torroren.mishu.domain.MyAppData;
import com.torroren.mishu.ui.DYTVActivity;
import com.torroren.mishu.utils.IntentUtils;
import com.torroren.mishu.utils.baiDuLocation;
import com.torroren.mishu.views.LeftCircleLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class RightFragment extends Fragment implements LeftCircleLayout.OnItemClickListener{

	private Button btn01;
	View rootView;
	TextView textView2,textView4;
	private TextView right_share;
	String jsonString;
	String kongqizhishu,rentishidu;
	/**
	 * Created without a Looper argument, so it delivers on the thread that built the fragment;
	 * only what 0 does anything.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				 // The values are null if the fetch or the parse failed.
				 textView2.setText(kongqizhishu);
				 textView4.setText(rentishidu);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.right_fragment_menu, null);

		textView2 = (TextView) rootView.findViewById(R.id.textView2);
		textView4 = (TextView) rootView.findViewById(R.id.textView4);
		right_share = (TextView) rootView.findViewById(R.id.right_share);

		LeftCircleLayout circleMenu = (LeftCircleLayout) rootView.findViewById(R.id.main_circle_layout2);
		// The fragment itself receives menu taps in onItemClick.
		circleMenu.setOnItemClickListener(this);
		
		right_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntentUtils.sendSharedApk(getActivity(), "分享");				
			}
		});
		
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the weather fetch once per fragment creation.
		getWeather();//获取接口数据
	}
	
    /**获取接口数据*/
	private void getWeather() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Network read off the main thread; on an exception jsonString stays as it
					// was, which is null on the first run.
					jsonString = baiDuLocation.get(MyAppData.WeatherUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Parsing needs a weatherinfo object holding wind1 and index strings; a missing
				// key throws JSONException and leaves both fields unchanged.
				if (null != jsonString) {
					try {
						JSONObject datas=new JSONObject(jsonString);
						JSONObject data = datas.getJSONObject("weatherinfo");
						kongqizhishu = data.getString("wind1");
						rentishidu = data.getString("index");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Posted whether or not the fetch worked, so the labels are written in either
				// case.
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	@Override
    public void onItemClick(View v,String s) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), DYTVActivity.class);
		Bundle bd = new Bundle();
        // Each menu view id picks a channel id, passed as a string, and a title; e.g. dy_youxi
        // gives id 20 with title 游戏. A view id not listed here starts DYTVActivity with no extras.
        switch (v.getId()){
            case R.id.dy_caipiao:
            	bd.putString("id", "11");
        		bd.putString("title", "彩票");
        		intent.putExtras(bd);
                break;
            case R.id.dy_dianshi:
            	bd.putString("id", "3");
        		bd.putString("title", "电视剧");
        		intent.putExtras(bd);
                break;
            case R.id.dy_dianying:
            	bd.putString("title", "电影");
	    		bd.putString("id", "2");
	    		intent.putExtras(bd);
                break;
            case R.id.dy_dongman:
            	bd.putString("title", "动漫");
            	bd.putString("id", "8");
            	intent.putExtras(bd);
                break;
            case R.id.dy_gouwu:
            	bd.putString("title", "购物");
    			bd.putString("id", "5");
    			intent.putExtras(bd);
                break;
            case R.id.dy_gupiao:
            	bd.putString("title", "股票");
    			bd.putString("id", "12");
    			intent.putExtras(bd);
                break;
            case R.id.dy_jianshen:
            	bd.putString("title", "健身");
    			bd.putString("id", "10");
    			intent.putExtras(bd);
                break;
            case R.id.dy_lvyou:
            	bd.putString("title", "旅游");
    			bd.putString("id", "19");
    			intent.putExtras(bd);
                break;
            case R.id.dy_meishi:
            	bd.putString("title", "美食");
    			bd.putString("id", "18");
    			intent.putExtras(bd);
                break;
            case R.id.dy_meitu:
            	bd.putString("title", "美图");
    			bd.putString("id", "17");
    			intent.putExtras(bd);
                break;
            case R.id.dy_nvsheng:
            	bd.putString("title", "女生");
    			bd.putString("id", "14");
    			intent.putExtras(bd);
                break;
            case R.id.dy_game:
            	bd.putString("title", "赛事");
    			bd.putString("id", "1");
    			intent.putExtras(bd);
                break;
            case R.id.dy_waiyu:
            	bd.putString("title", "外语");
    			bd.putString("id", "7");
    			intent.putExtras(bd);
                break;
            case R.id.dy_xiaohua:
            	bd.putString("title", "笑话");
    			bd.putString("id", "6");
    			intent.putExtras(bd);
                break;
            case R.id.dy_yanchu:
            	bd.putString("title", "演出");
    			bd.putString("id", "9");
    			intent.putExtras(bd);
                break;
            case R.id.dy_yinyu:
            	bd.putString("title", "音乐");
    			bd.putString("id", "15");
    			intent.putExtras(bd);
                break;
            case R.id.dy_yingyong:
            	bd.putString("title", "应用");
    			bd.putString("id", "16");
    			intent.putExtras(bd);
                break;
            case R.id.dy_youxi:
            	bd.putString("title", "游戏");
    			bd.putString("id", "20");
    			intent.putExtras(bd);
                break;
            case R.id.dy_yunshi:
            	bd.putString("title", "运势");
    			bd.putString("id", "13");
    			intent.putExtras(bd);
                break;
            case R.id.dy_zhongyi:
            	bd.putString("title", "综艺");
    			bd.putString("id", "4");
    			intent.putExtras(bd);
                break;
        }
        // Started through the host activity with startActivity, so no result comes back to this
        // fragment.
        getActivity().startActivity(intent);
    }
}
