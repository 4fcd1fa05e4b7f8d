/*
 * Builds a side menu: it inflates a layout with two text views, a settings link and a circular
 * menu, and opens a matching activity for each menu item tapped, chosen by the tapped view's id.
 * When the fragment is created it starts a worker thread that fetches a JSON document from
 * MyAppData.WeatherUrl through baiDuLocation.get and reads two strings from its "weatherinfo"
 * object. The worker stores them in the fields wendu and tianqi and posts message 0 to mHandler,
 * which copies them into tv_wendu and tv_tianqi. Those shared fields are the only channel between
 * the worker and the handler.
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
import android.widget.TextView;

import com.torroren.mishu.R;
import com.torroren.mishu.domain.MyAppData;
import com.torroren.mishu.ui.BirthDayActivity;
import com.torroren.mishu.ui.ChiYaoActivity;
import com.torroren.mishu.ui.DaoJiShiActivity;
import com.torroren.mishu.ui.FangZuActivity;
import com.torroren.mishu.ui.GuangChangWuActivity;
import com.torroren.mishu.ui.HeShuiActivity;
import com.torroren.mishu.ui.JiNianRiActivity;
import com.torroren.mishu.ui.JiZhangActivity;
import com.torroren.mishu.ui.JianMeiCaoActivity;
import com.torroren.mishu.ui.JiaoFeiActivity;
import com.torroren.mishu.ui.MeetingActivity;
import com.torroren.mishu.ui.NewZiDingYiActivity;
import com.torroren.mishu.ui.PaoBuActivity;
import com.torroren.mishu.ui.PashanActivity;
import com.torroren.mishu.ui.PingBanZhiCheng;
import com.torroren.mishu.ui.QiChuangActivity;
import com.torroren.mishu.ui.SettingActivity;
import com.torroren.mishu.ui.ShuiJiaoActivity;
import com.torroren.mishu.ui.XinYongKaActivity;
import com.torroren.mishu.ui.YuJiaActivity;
import com.torroren.mishu.ui.YueHuiActivity;
import com.torroren.mishu.utils.baiDuLocation;
import com.torroren.mishu.views.RightCircleLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class LeftFragment extends Fragment implements
		RightCircleLayout.OnItemClickListener {

	/**
	 * Written only by mHandler, once the weather fetch has finished.
	 */
	TextView tv_wendu, tv_tianqi;

	/**
	 * Set on the worker thread and read by mHandler. wendu and tianqi keep their previous values
	 * (null at first) when the fetch or the parse fails.
	 */
	String jsonString, wendu, tianqi;

	// 用于显示菜单
	View rootView;
	// 设置Activity的入口
	private TextView left_to_setting;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.left_fragment_menu, null);

		tv_wendu = (TextView) rootView.findViewById(R.id.tv_wendu);
		tv_tianqi = (TextView) rootView.findViewById(R.id.tv_tianqi);
		left_to_setting = (TextView) rootView.findViewById(R.id.left_to_setting);
		// 初始化布局，并设置Item的事件监听
		RightCircleLayout circleMenu = (RightCircleLayout) rootView
				.findViewById(R.id.main_circle_layout);
		// The fragment itself is the listener, so every circle item tap arrives in onItemClick
		// below.
		circleMenu.setOnItemClickListener(this);

		// 设置Activity的事件监听
		left_to_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toSetting = new Intent(getActivity(),
						SettingActivity.class);
				startActivity(toSetting);
			}
		});
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs once per fragment creation. The fetch is independent of the view and may finish at
		// any point after this call.
		getWeather();

	}

	/**
	 * Network I/O stays off the main thread. Results come back only through the shared fields and
	 * a message, not a return value.
	 */
	private void getWeather() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					jsonString = baiDuLocation
							.get(MyAppData.WeatherUrl);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// If get threw, jsonString is not assigned and parsing is skipped, but the message
				// below is still sent.
				if (jsonString != null) {
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						// Expects an object "weatherinfo" holding string keys "temp1" and
						// "weather1". A missing key raises JSONException, which leaves the earlier
						// values in place.
						JSONObject data = jsonObject.getJSONObject("weatherinfo");
						wendu = data.getString("temp1");
						tianqi = data.getString("weather1");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				// Sent on every path, success or failure, so the handler always runs once per
				// fetch.
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * handleMessage runs there and may touch views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 天气预报
				tv_wendu.setText(wendu);
				tv_tianqi.setText(tianqi);
			default:
				break;
			}
		}
	};

	@Override
	public void onItemClick(View view, String name) {
		// Dispatches on the id of the tapped item view. An id not listed here falls to default and
		// does nothing.
		switch (view.getId()) {
		case R.id.lc_chiyao:// 吃药
			startActivity(new Intent(getActivity(), ChiYaoActivity.class));
			break;
		case R.id.lc_daojishi:// 倒计时
			startActivity(new Intent(getActivity(), DaoJiShiActivity.class));
			break;
		case R.id.lc_fangzu:// 房租
			startActivity(new Intent(getActivity(), FangZuActivity.class));
			break;
		case R.id.lc_guangcwu:// 广场舞
			startActivity(new Intent(getActivity(), GuangChangWuActivity.class));
			break;
		case R.id.lc_guilv:// 健美操
			startActivity(new Intent(getActivity(), JianMeiCaoActivity.class));
			break;
		case R.id.lc_heshui:// 喝水
			startActivity(new Intent(getActivity(), HeShuiActivity.class));
			break;
		case R.id.lc_huiyi:// 会议
			startActivity(new Intent(getActivity(), MeetingActivity.class));
			break;
		case R.id.lc_jiaofei:// 交费
			startActivity(new Intent(getActivity(), JiaoFeiActivity.class));
			break;
		case R.id.lc_jinianri:// 纪念日
			startActivity(new Intent(getActivity(), JiNianRiActivity.class));
			break;
		case R.id.lc_paobu:// 跑步
			startActivity(new Intent(getActivity(), PaoBuActivity.class));
			break;
		case R.id.lc_pashan:// 爬山
			startActivity(new Intent(getActivity(), PashanActivity.class));
			break;
		case R.id.lc_pingban:// 平板支撑
			startActivity(new Intent(getActivity(), PingBanZhiCheng.class));
			break;
		case R.id.lc_qichuang:// 起床
			startActivity(new Intent(getActivity(), QiChuangActivity.class));
			break;
		case R.id.lc_shengri:// 生日
			startActivity(new Intent(getActivity(), BirthDayActivity.class));
			break;
		case R.id.lc_shuijiao:// 睡觉
			startActivity(new Intent(getActivity(), ShuiJiaoActivity.class));
			break;
		case R.id.lc_xinyongka:// 信用卡
			startActivity(new Intent(getActivity(), XinYongKaActivity.class));
			break;
		case R.id.lc_yuehui:// 约会
			startActivity(new Intent(getActivity(), YueHuiActivity.class));
			break;
		case R.id.lc_yujia:// 瑜伽
			startActivity(new Intent(getActivity(), YuJiaActivity.class));
			break;
		case R.id.lc_zidingyi:// 自定义
			startActivity(new Intent(getActivity(), NewZiDingYiActivity.class));
			break;
		case R.id.lc_jizhang:// 记账
			startActivity(new Intent(getActivity(), JiZhangActivity.class));
		default:
			break;
		}
	}

}
