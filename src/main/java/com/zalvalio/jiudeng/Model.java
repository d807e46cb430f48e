/*
 * Plain data classes that JsonHelper.JSON fills from server responses, as Login and MainActivity
 * do with Login and CartCount. Response classes share a state field, where 0 means success in the
 * checks shown, and often add total and an info string; a nested Info class describes one item.
 * The product item types repeat the same listing fields, and the IndexGoods.Info copy constructors
 * turn any of them into a home-page item. Strings start empty and numbers at zero, so a new
 * instance has no null fields except Login.info, IndexGoods.Info.imgurl and OrderList.Info.子订单列表.
 */
package com.zalvalio.jiudeng;

import Fast.Model.SerializableV1;
import Fast.SQLite.DbKEY;

import java.util.List;

public class Model {

	/**
	 * 登录（获取各种信息）
	 * 
	 *
	 */
	public static class Login {
		/**
		 * 0 means success; both login callbacks stop on any other value before reading info.
		 */
		public int state = 0;
		
		/**
		 * Null until filled from JSON; the shown code reads it only after checking state.
		 */
		public UserInfo info;
		public static class UserInfo {
			public String wx昵称 = "";
			public String wx头像 = "";
			public String 手机号 = "";
		}

	}

	/**
	 * 集成按钮和页数统计
	 * 
	 *
	 */
	public static class Data_Count {
		public int state = 0;
		public int collect_count = 0;//（收藏）
		public int order_count = 0;//（订单）
		public int goods_count = 0;//（全部产品）
	}

	/**
	 * 产品类别
	 * 
	 *
	 */
	public static class TypeList {
		public int state = 0;
		public int total = 0;
		public String info = "";

		/**
		 * Unlike the product item types, this Info does not extend SerializableV1.
		 */
		public static class Info {
			/** 物理主键id */
			public int id = 0;
			/** 产品类别编号 */
			public String 类别编号 = "";
			/** 产品类别名 */
			public String 类别名 = "";
			/** 图片 */
			public String 图片 = "";
		}
	}

	/**
	 * 根据产品类型取出商品
	 * 
	 *
	 */
	public static class GoodsList {
		public int state = 0;
		public int total = 0;
		public String info = "";

		public static class Info extends SerializableV1 {

			public String 编号 = "";
			public String 品名 = "";
			public String 单位 = "";
			public float 本站价 = 0f;
			public float 三团价 = 0f;
			public String 图片路径 = "";
			public String url = "";
			public float 价格 = 0f;
			public int 数量 = 0;

			public int 是否收藏 = 0;
		}
	}

	/**
	 * 主页推荐
	 * 
	 *
	 */
	public static class IndexGoods {
		public int state = 0;
		public int total = 0;
		public String info = "";

		public static class Info extends SerializableV1 {

			public int id = 0;

			public String 编号 = "";
			public String 品名 = "";
			public String 单位 = "";
			public float 本站价 = 0f;
			public float 三团价 = 0f;
			public String 图片路径 = "";
			public String url = "";
			public String imgurl;
			public int sales = 0;// 销售量

			public int 是否收藏 = 0;

			/**
			 * Keeps every default; the copy constructors below fill only the shared listing
			 * fields.
			 */
			public Info() {

			}

			/**
			 * Each copy constructor takes the same eight fields from another item type; id, imgurl
			 * and sales keep their defaults, and a source's 价格 or 数量 is not copied.
			 */
			public Info(yicaigou_goods.Info info) {
				this.编号 = info.编号;
				this.品名 = info.品名;
				this.单位 = info.单位;
				this.本站价 = info.本站价;
				this.三团价 = info.三团价;
				this.图片路径 = info.图片路径;
				this.url = info.url;
				this.是否收藏 = info.是否收藏;
			}

			public Info(GoodsList.Info info) {
				this.编号 = info.编号;
				this.品名 = info.品名;
				this.单位 = info.单位;
				this.本站价 = info.本站价;
				this.三团价 = info.三团价;
				this.图片路径 = info.图片路径;
				this.url = info.url;
				this.是否收藏 = info.是否收藏;
			}

			public Info(OrderTOJson info) {
				this.编号 = info.编号;
				this.品名 = info.品名;
				this.单位 = info.单位;
				this.本站价 = info.本站价;
				this.三团价 = info.三团价;
				this.图片路径 = info.图片路径;
				this.url = info.url;
				this.是否收藏 = info.是否收藏;
			}

			public Info(CartList.Info info) {
				this.编号 = info.编号;
				this.品名 = info.品名;
				this.单位 = info.单位;
				this.本站价 = info.本站价;
				this.三团价 = info.三团价;
				this.图片路径 = info.图片路径;
				this.url = info.url;
				this.是否收藏 = info.是否收藏;
			}

			public Info(CollectList.Info info) {
				this.编号 = info.编号;
				this.品名 = info.品名;
				this.单位 = info.单位;
				this.本站价 = info.本站价;
				this.三团价 = info.三团价;
				this.图片路径 = info.图片路径;
				this.url = info.url;
				this.是否收藏 = info.是否收藏;
			}
		}
	}

	/**
	 * 一采购商品
	 * 
	 *
	 */
	public static class yicaigou_goods {
		public int state = 0;
		public int total = 0;
		public String info = "";

		public static class Info extends SerializableV1 {
			public String 编号 = "";
			public String 品名 = "";
			public String 单位 = "";
			public float 本站价 = 0f;
			public float 三团价 = 0f;
			public String 图片路径 = "";
			public String url = "";
			public float 价格 = 0f;
			public int 数量 = 0;

			public int 是否收藏 = 0;
		}
	}

	/**
	 * 购物车列表
	 * 
	 *
	 */
	public static class CartList {
		public int state = 0;
		public int total = 0;
		public String info = "";

		public static class Info extends SerializableV1 {
			public int chk = 1;
			public String 编号 = "";
			public String 品名 = "";
			public String 单位 = "";
			public float 本站价 = 0f;
			public float 三团价 = 0f;
			public String 图片路径 = "";
			public String url = "";

			public int 是否收藏 = 0;
			public int 数量 = 0;
		}
	}

	/**
	 * 采样队列，历史订单，订单的三层列表结构，子产品列表
	 * 
	 *
	 */

	public static class OrderTOJson{
		/**物理id（主键）*/
		@DbKEY
		public int id = 1;
		/**订单详情中商品编号*/
		public String 商品编号 = "";
		/**订单详情中数量*/
		public int 数量 = 0;
		/**订单详情中单价*/
		public float 单价 = 0f;

		/**
		 * Besides the order-detail fields above, it repeats the listing fields, which lets an
		 * IndexGoods.Info be built from it.
		 */
		public String 编号 = "";
		public String 品名 = "";
		public String 单位 = "";
		public float 本站价 = 0f;
		public float 三团价 = 0f;
		public String 图片路径 = "";
		public String url = "";

		public int 是否收藏 = 0;
	}
	
	
     /**
      * List response of orders; in each Info, amounts, counts, times and 是否支付 are strings, and
      * 子订单列表 holds the items as Child entries.
      */
     public static class OrderList {
		public int state = 0;
		public int total = 0;
		public String info = "";

		public static class Info extends SerializableV1 {

			public int id = 0;

			/** 订单编号  */
			public String 订单编号 = "";
			/** 总金额 */
			public String 总金额 = "";
			/** 商品种类数 */
			public String 商品种类数 = "";
			/** 下单时间 */
			public String 下单时间 = "";

			/** 地址 */
			public String 地址 = "";
			/** 收货人 */
			public String 收货人 = "";
			/** 手机号 */
			public String 手机号 = "";
			/** 备注 */
			public String 备注 = "";
			public String 是否支付 = "";
			
			
			//子产品列表
			public List<Child> 子订单列表;
		    public static class Child extends SerializableV1 {
				public String 编号 = "";
				public String 品名 = "";
				public String 单位 = "";
				public float 本站价 = 0f;
				public float 三团价 = 0f;
				public String 图片路径 = "";
				public String url = "";
				public float 价格 = 0f;
				public int 数量 = 0;

				public int 是否收藏 = 0; 
			}
		}
	}
	/**
	 * 收货地址完整信息
	 * 
	 *
	 */
	public static class AddressTOJson{
		/** 省 */
		public String 省 = "";
		/** 市 */
		public String 市 = "";
		/** 区 */
		public String 区 = "";
		/** 详细地址 */
		public String 详细地址 = "";
		/** 收货人手机号 */
		public String 手机号 = "";
		/** 收货人姓名 */
		public String 收货人 = "";
	}

	/**
	 * 地址
	 * 
	 *
	 */
	public static class AddressList {
		public int state = 0;
		public int total = 0;
		public String info = "";

		public static class Info extends SerializableV1 {

			public int id = 0;
			/** 省 */
			public String 省 = "";
			/** 市 */
			public String 市 = "";
			/** 区 */
			public String 区 = "";
			/** 详细地址 */
			public String 详细地址 = "";
			/** 收货人手机号 */
			public String 手机号 = "";
			/** 收货人姓名 */
			public String 收货人 = "";
			/** 是否为默认地址 */
			public int 是否为默认地址 = 0;
		}
	}

	/**
	 * 
	 * 生成订单json信息
	 *
	 */
	public static class InfoTOJson{
		/**        地址id            */
		public int address_id = 0;
		/**        总金额            */
		public String 总金额 = "0";
		/**        备注                    */
		public String 备注 = "";
	}

	/**
	 * 提交订单（成功后是否生成订单编号）
	 * 
	 *
	 */
	public static class SubmitOrder {
		/**
		 * This response and the single-result responses that follow share one shape: state for the
		 * outcome and info as text.
		 */
		public int state = 0;
		public String info = "";

	}

	/**
	 * 添加购物车
	 * 
	 *
	 */
	public static class AddCart {
		public int state = 0;
		public String info = "";

	}

	/**
	 * 删除产品
	 * 
	 *
	 */
	public static class Delgoods {
		public int state = 0;
		public String info = "";

	}

	/**
	 * 收藏与取消收藏（由产品决定）
	 * 
	 *
	 */
	public static class Collect {
		public int state = 0;
		public String info = "";

	}

	/**
	 * 收货地址删除
	 * 
	 *
	 */
	public static class DeleteAddress {
		public int state = 0;
		public String info = "";

	}

	/**
	 * 收货地址编辑修改
	 * 
	 *
	 */
	public static class EditAddress {
		public int state = 0;
		public String info = "";

	}

	/**
	 * 收货地址新增
	 * 
	 *
	 */
	public static class Addaddress {
		public int state = 0;
		public String info = "";
	}

	/**
	 * 收货地址设为默认
	 * 
	 *
	 */
	public static class DefaultAddress {
		public int state = 0;
		public String info = "";
	}

	/**
	 * 产品收藏取出列表
	 * 
	 *
	 */
	public static class CollectList {
		public int state = 0;
		public int total = 0;
		public String info = "";

		public static class Info extends SerializableV1 {

			/**
			 * Same listing fields as CartList.Info, but without chk or 数量.
			 */
			public String 编号 = "";
			public String 品名 = "";
			public String 单位 = "";
			public float 本站价 = 0f;
			public float 三团价 = 0f;
			public String 图片路径 = "";
			public String url = "";

			public int 是否收藏 = 0;
		}
	}

	/**
	 * 个人信息修改
	 * 
	 *
	 */
	public static class EditInfo {
		public int state = 0;
		public String info = "";

		/**
		 * Uses 手机号码 where Login.UserInfo uses 手机号, so the two do not match by field name.
		 */
		public static class Info {
			public String wx昵称 = "";
			public String wx头像 = "";
			public String 手机号码 = "";
		}
	}
	/**
	 * 提交意见与反馈
	 * 
	 *
	 */
	public static class AddFeedBack {
		public int state = 0;
		public String info = "";

	}
	/**
	 * 查询商品是否收藏
	 * 
	 *
	 */
	public static class IsCollect {
		public int state = 0;
		public String info = "";
		/**
		 * Unlike the other single-result responses, this one carries the 是否收藏 flag directly on the
		 * response.
		 */
		public int 是否收藏 = 0;
	}

}
