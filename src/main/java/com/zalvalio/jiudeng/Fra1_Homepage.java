/*
 * Builds the home screen from three parts: a picture slider filled by GetPicArray, shortcut
 * buttons that open pages needing a login, and a paged goods grid whose list is picked by one of
 * three tabs. The tab strip exists twice, once in the page and once in the page1 bar, which
 * onScroll shows after the scroll passes 225dp and hides above that point. Touching either copy
 * recolours both strips, sets type to 1, 2 or 3 and calls bindList. bindList makes a new adapter
 * and refresh handler each time, and Http__List fetches one page for the current type and appends
 * it to the grid. The slider can only be bound after GetPicArray succeeds and fills imageUrls and
 * infos.
 */
package com.zalvalio.jiudeng;

import Fast.Activity.BaseFragmentV1;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.DAL.UserVerify;
import Fast.Helper.JsonHelper;
import Fast.Helper.MobileHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.View.PullToRefreshView;
import Fast.View.SliderView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvalio.jiudeng.Model.IndexGoods.Info;

import java.util.ArrayList;
import java.util.List;

public class Fra1_Homepage extends BaseFragmentV1 implements MyScrollView.OnScrollListener {
	private Typeface face;
	private TextView hootshop, newshop, bybk;
	private TextView hootshop1, newshop1, bybk1;
	private MyScrollView myScrollView;
	private WindowManager mWindowManager;
	/**
	 * These are static, so all instances of this fragment share one suspendView; removeSuspend
	 * clears it back to null.
	 */
	private static WindowManager.LayoutParams suspendLayoutParams;
	private static View suspendView;
	private int screenWidth, height2;
	LinearLayout lin, lin2;
	/**
	 * Selected tab: 1, 2 or 3, sent as the type query parameter by Http__List. It starts at 1 to
	 * match the first tab being highlighted on load.
	 */
	private int type = 1;
	int stop;
	int height;
	int top;
	
	public Fra1_Homepage() {
		super(R.layout.fra_homepage); // 不要不要不要不要错写！！！！！！！
	}

	@Override
	public void _OnCreate() {

	}

	@SuppressWarnings("deprecation")
	@Override
	public void _OnInit(View view) {
		myScrollView = (MyScrollView) __.get(R.id.scrollView);
		mWindowManager = (WindowManager) CurrContext
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = mWindowManager.getDefaultDisplay().getWidth();
		myScrollView.setOnScrollListener(this);
		
		stop=myScrollView.getTop();
		lin=(LinearLayout)__.get(R.id.page);
		lin2=(LinearLayout)__.get(R.id.lin2);
		height=lin.getHeight();
		height2 = MobileHelper.dpToPX(CurrContext, 225);// 得到225dp在当前手机上的像素值
		top=lin.getTop();
	     
	     GetPicArray(); // 显示轮播图数据     
		// 设置字体
		face = Typeface.createFromAsset(getActivity().getAssets(),
				CommonUtily.zt);
		((TextView) __.get(R.id.ygsp)).setTypeface(face);
		((TextView) __.get(R.id.myshop)).setTypeface(face);
		((TextView) __.get(R.id.look)).setTypeface(face);
		((TextView) __.get(R.id.yjfk)).setTypeface(face);
		((TextView) __.get(R.id.textView1)).setTypeface(face);
		hootshop = (TextView) __.get(R.id.hootshop);
		newshop = (TextView) __.get(R.id.newshop);
		bybk = (TextView) __.get(R.id.bybk);
		hootshop.setTypeface(face);
		newshop.setTypeface(face);
		bybk.setTypeface(face);

		hootshop1 = (TextView) __.get(R.id.hootshop1);
		newshop1 = (TextView) __.get(R.id.newshop1);
		bybk1 = (TextView) __.get(R.id.bybk1);
		hootshop1.setTypeface(face);
		newshop1.setTypeface(face);
		bybk1.setTypeface(face);

		// The first tab is highlighted in both strips at start, in step with the initial type of
		// 1.
		hootshop.setTextColor(Color.parseColor("#339900"));
		hootshop1.setTextColor(Color.parseColor("#339900"));

		__.get("搜索").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the goods list with empty type_bianhao and type_name extras.
				Intent intent = new Intent(CurrContext, GoodsList.class);
				intent.putExtra("type_bianhao", "");
				intent.putExtra("type_name", "");
				startActivity(intent);
			}
		});

		// 已采购
		__.get("已采购商品").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// If no saved login is found the user is sent to Login; the same check guards the
				// order and favourites buttons below.
				if (UserVerify.isVerifyEmpty(CurrContext)) {
					// 未登录状态下去跳到登陆界面
					Intent intent = new Intent();
					intent.setClass(CurrContext, Login.class);
					startActivity(intent);

				} else {
					Intent intent = new Intent();
					intent.setClass(CurrContext, MyYicaigou.class);
					startActivity(intent);
				}
			}
		});
		// 我的订单
		__.get("我的订单").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserVerify.isVerifyEmpty(CurrContext)) {
					// 未登录状态下去跳到登陆界面
					Intent intent = new Intent();
					intent.setClass(CurrContext, Login.class);
					startActivity(intent);

				} else {
					// 登录状态下去跳到"我的订单"
					Intent intent = new Intent();
					intent.setClass(CurrContext, MyOrderList.class);
					startActivity(intent);
				}
			}
		});

		// 查看收藏
		__.get("查看收藏").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserVerify.isVerifyEmpty(CurrContext)) {
					// 未登录状态下去跳到登陆界面
					Intent intent = new Intent();
					intent.setClass(CurrContext, Login.class);
					startActivity(intent);
				} else {
					// 登录状态下去跳到"查看收藏"
					Intent intent = new Intent();
					intent.setClass(CurrContext, MyShoucang.class);
					startActivity(intent);
				}
			}
		});
		// 意见反馈
		__.get("意见反馈").setOnClickListener(new View.OnClickListener() {
			// Unlike the buttons above, feedback opens without a login check.
			@Override
			public void onClick(View v) {
					//跳到"意见反馈"
					Intent intent = new Intent();
					intent.setClass(CurrContext, Feedback_Add.class);
					startActivity(intent);				
			}
		});

		hootshop.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN is acted on, so one touch reloads the list once, not again on
				// move or up.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hootshop.setTextColor(Color.parseColor("#339900"));
					newshop.setTextColor(Color.parseColor("#000000"));
					bybk.setTextColor(Color.parseColor("#000000"));
					hootshop1.setTextColor(Color.parseColor("#339900"));
					newshop1.setTextColor(Color.parseColor("#000000"));
					bybk1.setTextColor(Color.parseColor("#000000"));
                    type=1;
					bindList();
				}
				// Returning false leaves the touch unconsumed, so the view's other touch and click
				// handling still runs.
				return false;
			}
		});

		newshop.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hootshop.setTextColor(Color.parseColor("#000000"));
					newshop.setTextColor(Color.parseColor("#339900"));
					bybk.setTextColor(Color.parseColor("#000000"));
					hootshop1.setTextColor(Color.parseColor("#000000"));
					newshop1.setTextColor(Color.parseColor("#339900"));
					bybk1.setTextColor(Color.parseColor("#000000"));
                    type=2; 
					bindList();

				}
				return false;
			}
		});

		bybk.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hootshop.setTextColor(Color.parseColor("#000000"));
					newshop.setTextColor(Color.parseColor("#000000"));
					bybk.setTextColor(Color.parseColor("#339900"));
					hootshop1.setTextColor(Color.parseColor("#000000"));
					newshop1.setTextColor(Color.parseColor("#000000"));
					bybk1.setTextColor(Color.parseColor("#339900"));	
                    type=3; 
					bindList();
				}
				return false;
			}
		});

		hootshop1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hootshop1.setTextColor(Color.parseColor("#339900"));
					newshop1.setTextColor(Color.parseColor("#000000"));
					bybk1.setTextColor(Color.parseColor("#000000"));
					hootshop.setTextColor(Color.parseColor("#339900"));
					newshop.setTextColor(Color.parseColor("#000000"));
					bybk.setTextColor(Color.parseColor("#000000"));	
					// Touching a tab in the floating copy also hides page1. onScroll shows it
					// again once the scroll is past the threshold.
					__.get(R.id.page1).setVisibility(View.GONE);
                    type=1; 
					bindList();
				}
				return false;
			}
		});

		newshop1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hootshop1.setTextColor(Color.parseColor("#000000"));
					newshop1.setTextColor(Color.parseColor("#339900"));
					bybk1.setTextColor(Color.parseColor("#000000"));
					hootshop.setTextColor(Color.parseColor("#000000"));
					newshop.setTextColor(Color.parseColor("#339900"));
					bybk.setTextColor(Color.parseColor("#000000"));	
					__.get(R.id.page1).setVisibility(View.GONE);
                    type=2; 
					bindList();
				}
				return false;
			}
		});

		bybk1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hootshop1.setTextColor(Color.parseColor("#000000"));
					newshop1.setTextColor(Color.parseColor("#000000"));
					bybk1.setTextColor(Color.parseColor("#339900"));
					hootshop.setTextColor(Color.parseColor("#000000"));
					newshop.setTextColor(Color.parseColor("#000000"));
					bybk.setTextColor(Color.parseColor("#339900"));	
					__.get(R.id.page1).setVisibility(View.GONE);
                    type=3; 
					bindList();
				}
				return false;
			}
		});

		// Loads the first page for the default type.
		bindList();

	}

	@Override
	public void onScroll(int scrollY) {
		// Exactly equal to height2 changes nothing. For example, if 225dp gives 450px, scrollY 449
		// hides page1, 451 shows it and 450 leaves it as it was.
		if (scrollY < height2) {
			__.get(R.id.page1).setVisibility(View.GONE);
		} else if (scrollY > height2) {
			 showSuspend();
		}
	}
	
	//移出置顶
	private void removeSuspend() {
		// The null check makes a second call a no-op, because the view is cleared after removal.
		if (suspendView != null) {
			mWindowManager.removeView(suspendView);
			suspendView = null;
		}
	}
	

	
	
	//展示置顶
	private void showSuspend() {	
			__.get(R.id.page1).setVisibility(View.VISIBLE);				
	}

	/**
	 * Each call replaces the grid's adapter and the refresh handler with new ones, so switching
	 * tabs drops the old rows instead of mixing them with the new type's rows.
	 */
	public void bindList() {
		final GridView grid = (GridView) __.get(R.id.gridView1);
		if (grid != null) {
			// 声明一个适配器
			final V1Adapter<Info> data = new V1Adapter<Info>(CurrContext,
					R.layout.goods_item);
			data.imageHelper.setImagePlaceHolder(R.drawable.shui_guo);
			data.imageHelper.setImageSize(300, 300);
			data.bindTo(grid);
			data.bindListener(new V1Adapter.V1AdapterListener<Info>() {
				@Override
				public void Item_Click(final ViewHolder view,
						final Info src, final int position) {
						// Drops rapid repeat taps so a double tap does not open two detail
						// screens.
						if (CommonUtily.isFastDoubleClick()) {
							return;
						}
						Intent intent = new Intent(CurrContext,
								Goods_Show.class);
						intent.putExtra("model",src);
						startActivity(intent);						
				   
				}

				public void Item_View(final ViewHolder view,final Info src, final int position) {
					// The view binding fills the item's fields first. The price text and the image
					// are then set by hand, because the price needs formatting and the image path
					// needs the host prefix.
					data.viewBinding.set(view.convertView, src);
					// 商品价格本站价
					((TextView) view.get("本站价")).setText(CommonUtily
							.format("" + src.本站价));
					// Builds the image URL with a slash between the host and the path; the slider
					// code instead joins them directly.
					data.imageHelper.setImageViewTask((ImageView)view.get("图片路径"),Page.getInstance().getHost() + "/" + src.图片路径);
					// 放入购物车
					view.get("购物车").setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if (CommonUtily.isFastDoubleClick()) {
												return;
									}
									// The cart button is disabled before the dialog opens and the
									// button itself is passed to Cart_Common.dialog. Note that
									// this dialog gets the fragment's imageHelper, not the
									// adapter's.
									view.get("购物车").setClickable(false);
				                    Cart_Common.dialog(CurrContext, imageHelper, src.品名,
													src.图片路径, src.单位 + "",
													src.本站价 + "",
													src.三团价 + "", 
													src.编号,
													view.get("购物车"));
								}
							});
				} // 适配器显示的结束
			});// binglistener 监听结束

			final PullToRefreshView Refresh = (PullToRefreshView) __.get(R.id.pullToRefreshView1);
			// Twenty items per page; this value goes into the pageSize query parameter.
			Refresh.PageSize = 20;
			Refresh.setRefreshHeadShow(false);
			Refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
				@Override
				public void onRefresh(int PageIndex) {
					// A pull-to-refresh empties the adapter before fetching, while load-more
					// appends to what is already shown.
					data.clear();
					Http__List(data, Refresh);
				}

				@Override
				public void onLoadMore(int PageIndex) {
					Http__List(data, Refresh);
					
				}
			});
			Http__List(data, Refresh);
		}
		
	}

	/**
	 * Fetches one page for the current type and appends it to the adapter. type is read when the
	 * request is built, so a tab change takes effect on the next fetch.
	 */
	public void Http__List(final V1Adapter<Info> data,final PullToRefreshView Refresh) {
		 Fast.Model.UserVerify src = UserVerify.getVerify(CurrContext); // 获取登录用户的信息
		String urlString = Page.getInstance().getHost() + "/User/IndexGoods?type=%d&pageSize=%d&pageIndex=%d&phone=%s";
		// For example, type 2, page size 20, page index 1 and username u give
		// ".../User/IndexGoods?type=2&pageSize=20&pageIndex=1&phone=u"; the phone parameter
		// carries the username.
		urlString = String.format(urlString,type, Refresh.PageSize,Refresh.PageIndex,src.username);
		UtilHelper.MessageShowPro(CurrContext, "正在加载");
		Connect connect = new Connect(CurrContext);
		connect.get(urlString, new Connect.HttpListener() {
							@Override
							public void success(String result) {
								Model.IndexGoods ret = new Model.IndexGoods();
								JsonHelper.JSON(ret, result);
								// The total is stored before the last-page check, so that check
								// sees the total from this reply.
								Refresh.setRecordCount(ret.total); // 记录总数
								if (Refresh.isPageLast()) {
									UtilHelper.MessageShow("亲,没数据啦");
								} else {
									// The info part of the reply is parsed into Info objects and
									// added after the rows already in the adapter.
									List<Info> list = new ArrayList<Model.IndexGoods.Info>();
									JsonHelper.JSON(list, Info.class, ret.info);
									data.add(list);
									data.notifyDataSetChanged();
								}
							}
							@Override
							public void fail(int statusCode, String error) {
								UtilHelper.MessageShow(CurrContext, "加载失败");
							}
							@Override
							public void finish() {
								// Hides the loading indicator shown before the request and ends
								// the refresh state of the pull view.
								UtilHelper.MessageShowProHide();
								Refresh.setRefreshComplete();
								
							}
							@Override
							public void progress(int bytesWritten, int totalSize) {
								
							}
						});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void _OnRefresh() {

	}

	@Override
	public void _OnResume() {
		
	}

	
	
	/**
	 * Relies on imageUrls and infos, which GetPicArray fills from the same reply just before it
	 * calls this method.
	 */
	private void bindSlider() {
		SliderView slider1 = (SliderView) __.get(R.id.slider1);
		slider1.addSliderImageUrls(imageUrls); // 添加轮播图的图片
		// 设置轮播图的监听事件（一直轮播，点击、获取对象绑定）
		slider1.setSliderEvent(new SliderView.SliderEvent() {
			// 点击事件
			@Override
			public void Item_Click(View view, int position) {
				
				// A slider position maps to the same index in infos, because both arrays were
				// built in one loop. Any exception, for example a position out of range, is only
				// printed.
				try {
					Model.IndexGoods.Info src = infos.get(position);
					 startActivity(new Intent(CurrContext,Goods_Show.class).putExtra("model", src));
					
				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
            
			// 获取对象
			@Override
			public void Item_View(View view, Object value, int position) {
				ImageView ima = (ImageView) view;
				// Full width with wrapped height; adjustViewBounds lets the height follow the
				// image's aspect ratio.
				ima.setAdjustViewBounds(true);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				ima.setLayoutParams(param);
				imageHelper.setImageViewTask(ima, value.toString());

			}

			// 属性改变
			@Override
			public void Item_Changed(View view, Object value, int position) {

			}
		});

	}

	// 轮播图的地址信息
	String[] imageUrls;
	List<Info> infos;

	
	// 显示轮播图数据
	public void GetPicArray() {
		Connect connect = new Connect(CurrContext);
		String url = String.format("%s/User/GetPicArray", Page.getInstance().getHost());
		connect.get(url, new Connect.HttpListener() {

			@Override
			public void success(String result) {
				Model.IndexGoods info = new Model.IndexGoods();
				JsonHelper.JSON(info, result);
				// Only a reply with state 0 builds the slider. Any other state, or a failed
				// request, leaves the slider unbound.
				if (info.state == 0) {
					infos = new ArrayList<Model.IndexGoods.Info>();
					JsonHelper.JSON(infos, Model.IndexGoods.Info.class, info.info);
					imageUrls = new String[infos.size()];
					for (int i = 0; i < infos.size(); i++) {
						// Host and imgurl are joined with no separator, so a host H and imgurl
						// "/p/1.jpg" give "H/p/1.jpg".
						imageUrls[i] = Page.getInstance().getHost()
								+ infos.get(i).imgurl;
						System.out.println("--------------" + Page.getInstance().getHost() + infos.get(i).imgurl);
					}
					bindSlider();

				}
			}

			@Override
			public void progress(int totalSize, int currSize) {

			}

			@Override
			public void finish() {

			}

			@Override
			public void fail(int statusCode, String error) {

			}
		});
	}


}
