/*
 * Defines a deprecated, flat set of string keys for statistics logging: a source tag and version,
 * business-line names, data-field names, page or category names, and per-page action names for the
 * vacation, group-buy and visa sections. The class holds no state and no methods; callers read the
 * public static final fields directly. Every field is a compile-time String constant, so Java
 * copies its value into each class that reads it, and a changed value only reaches those callers
 * once they are recompiled. Several action strings repeat across sections, so a string alone does
 * not always identify the page that produced it.
 */
package com.garronix.im.base.statistics.utils;

/**
 * Deprecation makes the compiler warn at each use from code that is not itself deprecated; the
 * fields still compile and keep their values.
 */
@Deprecated
public class StatisticsLogConstants {
	/**
	 * A plain string rather than an enum, so comparing it with a value built at run time has to
	 * use equals, not reference identity.
	 */
	public static final String LOG_T = "ANDROID";// 来源
	/**
	 * The version is the text "1", not a number; compared as text, "10" sorts before "2", so
	 * numeric ordering would need parsing first.
	 */
	public static final String LOG_V = "1";// 版本

	/* 业务线 */
	public static final String BUSINESS_VACATION = "vacation";// 度假
	public static final String BUSINESS_VGROUP = "vgroup";// 团购
	public static final String BUSINESS_VISA = "visa";// 签证

	/**
	 * Holds the same text as LOG_DATA_COUNTRY, so either constant yields an identical key; editing
	 * one without the other makes them diverge.
	 */
	public static final String COUNTRY = "country";// 国家

	public static final String LOG_DATA_QUERY = "query";// 查询
	public static final String LOG_DATA_DEPARTURE = "departure";// 出发城市
	public static final String LOG_DATA_ARRIVE_TYPE = "arrive_type";// 抵达目的地
	public static final String LOG_DATA_URGENT = "isUrgent";// 加急
	public static final String LOG_DATA_VISATYPE = "visaType";// 签证类型
	/**
	 * Shares the value "country" with COUNTRY above.
	 */
	public static final String LOG_DATA_COUNTRY = "country";// 国家
	public static final String LOG_DATA_PRODUCTID = "productId";// 产品id
	public static final String LOG_DATA_ORDERID = "orderID";// 订单id
	public static final String LOG_DATA_ORDER_TAB = "tab";// 订单页标签

	/***** 行为分类 *****/
	public static final String VACATION_ALL_ORDER = "vacation_all_order";// 全部订单
	public static final String VACATION_CASH_COUPON = "vacation_cash_coupon";// 现金券
	public static final String VACATION_COLLECTION = "vacation_collection";// 收藏
	public static final String VACATION_CONSUMPTION_ORDER = "vacation_consumption_order";// 消费中订单
	public static final String VACATION_DETAIL = "vacation_detail";// 详情
	public static final String VACATION_INDEX = "vacation_index";// 首页
	public static final String VACATION_MICRO_TRAVLLER = "vacation_micro_travller";// 微攻略
	public static final String VACATION_OBLIGATION_ORDER = "vacation_obligation_order";// 待付款订单
	public static final String VACATION_ORDER_DETAIL = "vacation_order_detail";// 订单详情
	public static final String VACATION_ORDER_LIST = "vacation_order_list";// 订单列表
	public static final String VACATION_PERSON_CENTER = "vacation_person_center";// 个人中心
	public static final String VACATION_REFUNDING_ORDER = "vacation_refunding_order";// 退款中订单
	public static final String VACATION_UNEVALUATED_ORDER = "vacation_unevaluated_order";// 待评价订单
	public static final String VACATION_DATE_SELECT = "vacation_date_select";// 日期选择页
	public static final String VACATION_FILL_ORDER = "vacation_fill_order";// 填写订单页
	public static final String VACATION_WEB = "vacation_web";// 专题页
	public static final String VACATION_PAY_SUCCESS = "vacation_pay_success";// 支付成功页
	public static final String VACATION_ABROAD = "vacation_abroad";// 出境游
	public static final String VACATION_DOMESTIC = "vacation_domestic";// 国内游
	public static final String VACATION_WEEKEND = "vacation_weekend";// 周末游
	/* 评论相关 */
	public static final String VACATION_COMMENT_LIST = "vacation_comment_list"; // 评论页面
	public static final String VACATION_COMMENT_DETAIL = "vacation_comment_detail"; // 评论详情页面
	public static final String VACATION_COMMENT_EDIT = "vacation_comment_edit"; // 编辑评论页面
	public static final String VACATION_COMMENT_ADD = "vacation_comment_add"; // 添加评论页面

	public static final String VACATION_ARRIVE_SELECT = "vacation_arrive_select";// 抵达目的地
	public static final String VACATION_LOCAL_LIST = "vacation_local_list";// 本地玩乐列表页，包括热门直播，本地吃喝玩乐列表
	/* 列表页相关 */
	public static final String VACATION_LIST_TAP_INSERT_TOPIC = "tap_insert_topic";
	public static final String VACATION_LIST_TAP_INSERT_PRODUCT = "tap_insert_product";
	public static final String VACATION_LIST_SHOW_INSERT_TOPIC = "show_insert_topic";
	public static final String VACATION_LIST_SHOW_INSERT_PRODUCT = "show_insert_product";

	public static final String VACATION_LIST = "vacation_list";// 产品列表页，首页搜索进入的列表页，包括主题上游戏等跟产品列表相似的界面

	/**** 行为操作 *****/
	public static final String VACATION_ORDERLIST_PULL_REFRESH = "pull_refresh";// 下拉刷新
	public static final String VACATION_ORDERLIST_LOAD_MORE = "load_more";// 加载更多
	public static final String VACATION_ORDERLIST_ACTION = "action";// 打开评论列表
	/**
	 * Not equal to VISA_ALLORDERD_TAP_TAB, which is "tap_tab_" with a trailing underscore; it is
	 * equal to VISA_ORDERLIST_TAP_TAB.
	 */
	public static final String VACATION_ORDERLIST_TAP_TAB = "tap_tab";// 切换tab
	public static final String VACATION_ORDERLIST_ORDER_DETAIL = "order_detail";// 订单详情

	public static final String VACATION_DETAIL_VIEW_DAILY_SCHEDULE = "view_daily_schedule";// 查看每日行程
	public static final String VACATION_DETAIL_SCROLL_TOP = "scroll_top";// 滚动到顶部
	/**
	 * Forms a will/did pair with VACATION_DETAIL_DID_CALL_ADVISORY_TELEPHONE, giving two distinct
	 * strings for the moments before and after the same call.
	 */
	public static final String VACATION_DETAIL_WILL_CALL_ADVISORY_TELEPHONE = "will_call_advisory_telephone";// 将要给资讯电话打电话
	public static final String VACATION_DETAIL_SCROLL_TO_TRAFFIC = "scroll_to_traffic";// 滚动到交通
	public static final String VACATION_DETAIL_BOOK = "book";// 预定
	public static final String VACATION_DETAIL_COLLECTION = "collection";// 收藏
	public static final String VACATION_DETAIL_VIEW_COMMENT = "view_comment";// 查看评论列表
	public static final String VACATION_DETAIL_SCROLL_TO_HOTEL = "scroll_to_hotel";// 滚动到酒店
	public static final String VACATION_DETAIL_VIEW_TRAFFIC_DETAIL = "view_traffic_detail";// 查看交通详情
	public static final String VACATION_DETAIL_SCROLL_TO_TIP = "scroll_to_tip";// 滚动到小贴士
	public static final String VACATION_DETAIL_SCROLL_TO_SIGHT = "scroll_to_sight";// 滚动到景点详情
	public static final String VACATION_DETAIL_VIEW_SUPPLIER_DETAIL = "view_supplier_detail";// 查看供应商详情
	public static final String VACATION_DETAIL_RETURN_INDEX = "return_index";// 返回首页
	public static final String VACATION_DETAIL_DID_CALL_ADVISORY_TELEPHONE = "did_call_advisory_telephone";// 已经给了资讯电话打电话
	public static final String VACATION_DETAIL_VIEW_COST_DETAIL = "view_cost_detail";// 查看费用详情
	public static final String VACATION_DETAIL_VIEW_INTEGRATED_DETAIL = "view_integrated_detail";// 查看一体化详情
	/**
	 * "change_package" and "change_dep_date" are identical to VACATION_FILLORDER_CHANGE_PACKAGE
	 * and VACATION_FILLORDER_CHANGE_DEP_DATE, so the same text is produced on both the detail and
	 * fill-order pages.
	 */
	public static final String VACATION_DETAIL_CHANGE_PACKAGE = "change_package";// 切换套餐
	public static final String VACATION_DETAIL_CHANGE_DEP_DATE = "change_dep_date";// 切换出发时间
	public static final String VACATION_DETAIL_SCROLL_TO_DAILY = "scroll_to_daily";// 跳转到行程
	public static final String VACATION_DETAIL_VIEW_HOTEL_DETAIL = "view_hotel_detail";// 查看酒店详情
	public static final String VACATION_DETAIL_SCROLL_TO_BOTTOM = "scroll_to_bottom";// 滚动到底部
	public static final String VACATION_DETAIL_EXPAND_PROMOTION_DETAIL = "expand_promotion_detail";// 展开优惠详情
	public static final String VACATION_DETAIL_COLLAPSE_PROMOTION_DETAIL = "collapse_promotion_detail";// 折叠优惠详情
	public static final String VACATION_DETAIL_SCROLL_TO_FEATURE = "scroll_to_feature";// 跳转到特色活动

	/* 填写订单页面 */
	public static final String VACATION_FILLORDER_ABANDON_GO_BACK = "abandon_go_back";// 放弃并返回
	public static final String VACATION_FILLORDER_ADD_CONTACT = "add_contact";// 添加联系人
	public static final String VACATION_FILLORDER_ADD_PROMOTION = "add_promotion";// 添加优惠
	public static final String VACATION_FILLORDER_ADD_TRAVELLER = "add_traveller";// 添加出行人
	public static final String VACATION_FILLORDER_CHANGE_DEP_DATE = "change_dep_date";// 切换出发时间
	public static final String VACATION_FILLORDER_CHANGE_MOBILE_PREFIX = "change_mobile_prefix";// 切换手机号前缀
	public static final String VACATION_FILLORDER_CHANGE_PACKAGE = "change_package";// 切换套餐
	/**
	 * Has no description; its value is the only definition this class gives.
	 */
	public static final String VACATION_FILLORDER_CHANGE_Q_WAY = "change_q_way";
	public static final String VACATION_FILLORDER_CHANGE_VISA_DATE = "change_visa_date";// 切换签证日期
	/**
	 * The count steppers put the direction into the name: one decrease string and one increase
	 * string each for adults, children, packages and rooms, eight strings in all.
	 */
	public static final String VACATION_FILLORDER_DECREASE_ADULT_COUNT = "decrease_adult_count";// 减少成人数
	public static final String VACATION_FILLORDER_DECREASE_CHILD_COUNT = "decrease_child_count";// 减少儿童数
	public static final String VACATION_FILLORDER_DECREASE_PACKAGE_COUNT = "decrease_package_count";// 减少套餐数
	public static final String VACATION_FILLORDER_DECREASE_ROOM_COUNT = "decrease_room_count";// 减少房间数
	public static final String VACATION_FILLORDER_INCREASE_ADULT_COUNT = "increase_adult_count";// 增加成人数
	public static final String VACATION_FILLORDER_INCREASE_CHILD_COUNT = "increase_child_count";// 增加儿童数
	public static final String VACATION_FILLORDER_INCREASE_PACKAGE_COUNT = "increase_package_count";// 增加套餐数
	public static final String VACATION_FILLORDER_INCREASE_ROOM_COUNT = "increase_room_count";// 增加房间数
	public static final String VACATION_FILLORDER_REMOVE_TRAVELLER = "remove_traveller";// 移除出行人
	/**
	 * The shared-room toggle is logged as two separate strings, one per resulting state, rather
	 * than as a single name with a flag.
	 */
	public static final String VACATION_FILLORDER_SHARE_ROOM_SWITCH_OFF = "share_room_switch_off";// 关闭拼房
	public static final String VACATION_FILLORDER_SHARE_ROOM_SWITCH_ON = "share_room_switch_on";// 打开拼房
	public static final String VACATION_FILLORDER_SUBMIT_ORDER = "submit_order";// 提交订单
	public static final String VACATION_FILLORDER_TOP_COLLAPSE = "top_collapse";// 顶部折叠
	public static final String VACATION_FILLORDER_TOP_EXPAND = "top_expand";// 顶部展开
	public static final String VACATION_FILLORDER_UPDATE_INSURANCE_DATE = "update_insurance_date";// 修改保险日期
	public static final String VACATION_FILLORDER_VIEW_DETAIL = "view_detail";// 查看详情
	/**
	 * The trailing underscore marks this as a prefix, not a complete name. Appending a suffix such
	 * as "1" gives "view_insurance_tip_1"; the suffix comes from whatever the caller concatenates.
	 */
	public static final String VACATION_FILLORDER_VIEW_INSURANCE_TIP = "view_insurance_tip_";// 查看保险说明，后面拼接

	/* 评论列表页面 */
	public static final String VACATION_COMMENT_LIST_ITEM = "comment_list_item"; // 点击项目
	public static final String VACATION_COMMENT_LIST_TAB = "comment_list_tab"; // 点击列表菜单
	/* 评论菜单 */
	public static final String VACATION_COMMENT_DETAIL_MENU = "comment_detail_menu"; // 点击菜单
	public static final String VACATION_COMMENT_DETAIL_MENU_EDIT = "comment_detail_menu_edit"; // 点击编辑
	public static final String VACATION_COMMENT_DETAIL_MENU_DELETE = "comment_detail_menu_delete"; // 点击删除
	/**
	 * The sure and cancel constants are the two outcomes of the same confirmation dialog, each
	 * with its own string.
	 */
	public static final String VACATION_COMMENT_DETAIL_DIALOG_SURE = "comment_detail_dialog_sure"; // 对话框确认
	public static final String VACATION_COMMENT_DETAIL_DIALOG_CANCEL = "comment_detail_dialog_cancel"; // 对话框取消

	/* 添加评论页面 */
	public static final String VACATION_COMMENT_OPTION_EDITTEXT = "comment_option_edittext"; // 点击输入框
	/**
	 * "comment_option_sub" is a textual prefix of "comment_option_submit", so a startsWith test on
	 * the shorter string also matches the submit action; equals keeps them apart.
	 */
	public static final String VACATION_COMMENT_OPTION_SUB = "comment_option_sub"; // 提交按钮可以显示
	public static final String VACATION_COMMENT_OPTION_SUBMIT = "comment_option_submit"; // 点击提交
	public static final String VACATION_COMMENT_OPTION_HELP = "comment_option_help"; // 查看帮助
	/**
	 * Only the key name lives here; the entered character count itself is not part of this
	 * constant.
	 */
	public static final String VACATION_COMMENT_OPTION_TOTAL = "comment_option_total"; // 文本框输入总数
	public static final String VACATION_COMMENT_OPTION_TIP_CONTENT = "comment_option_tip_content"; // 点击评论内容小贴士
	public static final String VACATION_COMMENT_OPTION_TIP_DELETE = "comment_option_tip_delete"; // 删除评论内容

	public static final String VACATION_ORDERDETAIL_SHARE_VIEW_CONSUME_CODE = "view_consume_code";// 查看消费码

	/**
	 * Both the will and did strings are identical to VISA_ORDERDETAIL_WILL_CALL_SUPPLIER and
	 * VISA_ORDERDETAIL_DID_CALL_SUPPLIER.
	 */
	public static final String VACATION_ORDERDETAIL_WILL_CALL_SUPPLIER = "will_call_supplier";// 即将给供应商打电话
	public static final String VACATION_ORDERDETAIL_DID_CALL_SUPPLIER = "did_call_supplier";// 已经给供应商打电话
	public static final String VACATION_ORDERDETAIL_CALL_CUSTOMER_SERVICE = "call_customer_service";// 给客服打电话
	public static final String VACATION_ORDERDETAIL_VIEW_ALL = "view_all";// 查看全部
	public static final String VACATION_ORDERDETAIL_COLLAPSE = "collapse";// 折叠
	public static final String VACATION_ORDERDETAIL_PRODUCT_DETAIL = "product_detail";// 进入详情
	public static final String VACATION_ORDERDETAIL_CANCEL_ORDER = "cancel_order";// 取消订单
	/**
	 * "refund" is a prefix of "refund_insurance" and of "refund" inside other keys, so matching
	 * must use equals rather than startsWith or contains.
	 */
	public static final String VACATION_ORDERDETAIL_REFUND = "refund";// 退款
	public static final String VACATION_ORDERDETAIL_REFUND_INSURANCE = "refund_insurance";// 退款险
	public static final String VACATION_ORDERDETAIL_PAY = "pay";// 支付
	public static final String VACATION_ORDERDETAIL_VIEW_REFUND_DETAIL = "view_refund_detail";// 查看退款详情
	public static final String VACATION_ORDERDETAIL_SHARE = "share";// 分享
	public static final String VACATION_ORDERDETAIL_SHARE_FOR_COUPON = "share_for_coupon";// 分享可获得返现优惠券
	/**
	 * Same value as VACATION_ORDERLIST_PULL_REFRESH and the visa pull-refresh constants.
	 */
	public static final String VACATION_ORDERDETAIL_PULL_REFRESH = "pull_refresh";// 下拉刷新
	public static final String VACATION_ORDERDETAIL_ONLINE_CONTRACT = "online_contract";// 电子合同
	/**
	 * "call_customer_service" is a textual prefix of this value, so prefix matching on the shorter
	 * key would also catch this one.
	 */
	public static final String VACATION_ORDERDETAIL_CALL_CUSTOMER_SERVICE_CAL = "call_customer_service_cal";// 客服电话点开
	public static final String VACATION_ORDERDETAIL_VIEW_REFUND_TIP = "view_refund_tip";// 查看退款规则
	public static final String VACATION_ORDERDETAIL_ONLINE_ASSISTANT = "online_assistant";// 在线助手
	/**
	 * Unlike the short order-detail actions above it, this value carries a full "vacation_detail_"
	 * prefix. The same string is assigned to VISA_ORDER_DETAIL_REFUND_DID_TEL.
	 */
	public static final String VACATION_ORDER_DETAIL_REFUND_DID_TEL = "vacation_detail_supplier_did_tel";// 订单详情 退款 已经打电话

	/**
	 * The three suggest keys are full names with the "vacation_suggest_" prefix, not short
	 * actions.
	 */
	public static final String VACATION_SUGGEST_SEARCH_HISTORY = "vacation_suggest_search_history";// 搜索历史
	public static final String VACATION_SUGGEST_LIST_ITEM = "vacation_suggest_list_item";// 搜索建议项
	public static final String VACATION_SUGGEST_SEARCH_ACTION = "vacation_suggest_search_action";// 搜索

	/** 周边 **/
	/** 周边首页 **/
	public static final String VACATION_SURROUND_INDEX = "vacation_surround_index";
	/**
	 * The surround-index actions that follow are short strings without the "vacation_surround_"
	 * prefix used by the page names.
	 */
	public static final String VACATION_SURROUND_CHANGE_LOCATION_CITY = "change_location_city";// 点击切换城市行为
	/**
	 * The trailing underscore makes this a prefix for a position index. Appending index 0 gives
	 * "surround_dep_0", and index 3 gives "surround_dep_3".
	 */
	public static final String VACATION_SURROUND_SURROUND_DEP = "surround_dep_";// 点击周边出发地行为，后面拼接序号
	/**
	 * Built the same way as the departure prefix: index 2 yields "surround_recommend_2".
	 */
	public static final String VACATION_SURROUND_SURROUND_RECOMMEND = "surround_recommend_";// 点击周边推荐行为，后面拼接序号
	public static final String VACATION_SURROUND_VIEW_ALL_SURROUND = "view_all_surround";// 点击查看所有周边行为
	/**
	 * Also a prefix; appending index 1 produces "top_theme_1".
	 */
	public static final String VACATION_SURROUND_TOP_THEME = "top_theme_";// 点击置顶专题，后面拼接序号
	public static final String VACATION_SURROUND_SURROUND_SELECT_CITY = "surround_select_city";// 点击城市选择
	public static final String VACATION_SURROUND_SURROUND_SELECT_QUERY = "surround_select_query";// 点击查询按钮
	/** 周边列表 **/
	public static final String VACATION_SURROUND_LIST = "vacation_surround_list";
	/** 周边搜索 **/
	public static final String VACATION_SURROUND_SUGGEST = "vacation_surround_suggest";// 周边搜索页
	/**
	 * The four suggest-click strings share the "surround_suggest_" prefix and the "_click" suffix,
	 * differing only in the source in between: hot, recommend, history or keyboard done.
	 */
	public static final String VACATION_SURROUND_SUGGEST_HOT_SEARCH_CLICK = "surround_suggest_hot_search_click";// 点击热门搜索
	public static final String VACATION_SURROUND_SUGGEST_RECOMMEND_SEARCH_CLICK = "surround_suggest_recommend_search_click";// 点击推荐搜索，搜索键盘等
	public static final String VACATION_SURROUND_SUGGEST_HISTORY_SEARCH_CLICK = "surround_suggest_history_search_click";// 点击历史记录
	public static final String VACATION_SURROUND_SUGGEST_KEYBOARD_DONE_CLICK = "surround_suggest_keyboard_done_click";// 点击键盘DONE键

	/** 团购 ***/
	public static final String VGROUP_INDEX = "vgroup_index";// 团购首页
	public static final String VGROUP_INDEX_DESTINATION = "vgroup_index_destination";// 团购首页目的地
	public static final String VGROUP_INDEX_FAVOR = "vgroup_index_favor";// 团购首页收藏
	public static final String VGROUP_C_LIST = "vgroup_c_list";
	public static final String VGROUP_S_LIST = "vgroup_s_list";

	/** 签证 ***/
	public static final String VISA_INDEX = "visa_index";// 首页
	public static final String VISA_INDEX_ACTIVITY_ITEM = "visa_index_activity_item";// 首页活动区item
	public static final String VISA_INDEX_BANNER_ITEM = "visa_index_banner_item";// 首页banner item
	public static final String VISA_INDEX_ALL_COUNTRY = "visa_index_all_country";// 首页全部国家
	/**
	 * The name says ITEM, but the value ends in "_product", so code reading this constant gets
	 * "visa_index_product".
	 */
	public static final String VISA_INDEX_ITEM = "visa_index_product";// 首页每一个产品
	public static final String VISA_INDEX_SUGGEST = "visa_index_suggest";// 首页搜索框
	public static final String VISA_INDEX_URGENT = "visa_index_urgent";// 选择加急

	public static final String VISA_COUNTRY_LIST = "visa_country_list"; // 选择国家
	/**
	 * Unlike the underscore-ended prefixes elsewhere, neither this nor VISA_COUNTRY_HOT ends with
	 * a separator, so any separator has to come from the caller.
	 */
	public static final String VISA_COUNTRY_SELECT = "visa_country_select"; // 选择国家 每个用上面的常量拼接
	public static final String VISA_COUNTRY_HOT = "visa_country_hot"; // 选择热门国家时需要拼接
	public static final String VISA_COUNTRY_SUGGEST_SELECT = "visa_country_suggest_select";// 选择国家中搜索
	public static final String VISA_AREA_SUGGEST = "visa_area_suggest";// 选择地区中搜索
	public static final String VISA_AREA_ITEM = "visa_area_item";// 选择地区中每一个地区
	public static final String VISA_CHOOSE = "visa_choose";// 选择签证类型
	/**
	 * Carries no trailing separator before the LOG_DATA_URGENT text, so any separator has to come
	 * from the caller.
	 */
	public static final String VISA_CHOOSE_URGENT = "visa_choose_urgent";// 选择签证类型用该值拼接LOG_DATA_URGENT
	public static final String VISA_SPECIAL_DISTRICT = "visa_special_district";// 救援的国家/特别区域
	public static final String VISA_LOCATION_LIST = "visa_location_list";// 选择地区

	public static final String VISA_DETAIL = "visa_detail";// 签证详情

	public static final String VISA_LIST = "visa_list";// 签证列表
	/**
	 * VISA_LIST_FILTER is a textual prefix of every other filter key here, so a startsWith test on
	 * it would also match the price, express-cost, date, submit and reset strings.
	 */
	public static final String VISA_LIST_FILTER = "visa_list_filter"; // 筛选
	public static final String VISA_LIST_FILTER_PRICE = "visa_list_filter_price"; // 筛选 价格
	public static final String VISA_LIST_FILTER_EXPRESS_COST = "visa_list_filter_express_cost"; // 筛选 快递费用
	public static final String VISA_LIST_FILTER_DATE = "visa_list_filter_date"; // 筛选
	public static final String VISA_LIST_FILTER_SUBMIT = "visa_list_filter_submit"; // 筛选 确定
	public static final String VISA_LIST_FILTER_RESET = "visa_list_filter_reset"; // 筛选 重置
	/**
	 * VISA_LIST_TYPE and VISA_LIST_TYPE_ITEM hold the same string, as do VISA_LIST_SORT and
	 * VISA_LIST_SORT_ITEM. By value, the item events cannot be told from their parent ones.
	 */
	public static final String VISA_LIST_TYPE = "visa_list_type"; // 排序方式
	public static final String VISA_LIST_TYPE_ITEM = "visa_list_type"; // 排序方式
	public static final String VISA_LIST_SORT = "visa_list_sort"; // 排序
	public static final String VISA_LIST_ITEM = "visa_list_item"; // item点进详情页
	public static final String VISA_LIST_SORT_ITEM = "visa_list_sort"; // 排序的点击item
	public static final String VISA_LIST_LOADMORE = "visa_list_loadmore"; // loadmore
	/**
	 * The existing note says it is joined onto item keys; the value has no trailing separator of
	 * its own.
	 */
	public static final String VISA_LIST_AREA = "visa_list_area"; // 用于item 拼接
	public static final String VISA_SIGN_PLACE = "visa_sign_place"; // 签证地点

	/*** 签证详情 ***/
	public static final String VISA_DETAIL_BASE = "visa_detail_base";// 基本信息
	public static final String VISA_DETAIL_BASE_PACKAGE_CHOOSE = "visa_detail_base_package_choose";// 基本信息中选择套餐,其余基本信息消失
	public static final String VISA_DETAIL_BASE_MORE_PRODUCT = "visa_detail_base_more_product";// 点击更多产品
	public static final String VISA_DETAIL_BASE_URGENT = "visa_detail_base_urgent";// 点击加急/普通
	public static final String VISA_DETAIL_BASE_NOTICE = "visa_detail_base_notice";// 预约提示
	public static final String VISA_DETAIL_BASE_SUPPLIER = "visa_detail_base_supplier";// 查看供应商详情
	/**
	 * Forms a will/did pair with the next constant. The "_did_tel" form has the same ending as the
	 * order-detail refund keys but a different prefix.
	 */
	public static final String VISA_DETAIL_BASE_SUPPLIER_WILL_TEL = "visa_detail_base_supplier_will_tel";// 查看供应商电话
	public static final String VISA_DETAIL_BASE_SUPPLIER_DID_TEL = "visa_detail_base_supplier_did_tel";// 查看供应商电话加载后
	public static final String VISA_DETAIL_INSTRUCTION = "visa_detail_instruction";// 签证说明
	public static final String VISA_DETAIL_MATERIAL = "visa_detail_material";// 材料准备
	public static final String VISA_DETAIL_MATERIAL_IMAGE = "visa_detail_material_image";// 材料准备选择类型
	public static final String VISA_DETAIL_MATERIAL_INFO = "visa_detail_material_info";// 资料说明
	public static final String VISA_DETAIL_MATERIAL_ITEM = "visa_detail_material_item";// 每一项资料样图
	public static final String VISA_DETAIL_BUY = "visa_detail_buy";// 马上预订
	/**
	 * Has no description. Its "_favor" ending matches VGROUP_INDEX_FAVOR.
	 */
	public static final String VISA_DETAIL_FAVOR = "visa_detail_favor";

	/** 支付成功页 ***/
	public static final String VISA_PAYSUCCESS_VISA_INDEX = "visa_index";// 签证首页
	public static final String VISA_PAYSUCCESS_VACATION_INDEX = "vacation_index";// 度假首页
	public static final String VISA_PAYSUCCESS_MY_ORDERS = "my_orders";// 我的订单
	public static final String VISA_PAYSUCCESS_PRODUCT_DETAIL = "product_detail";// 签证详情

	public static final String VISA_SELECT_HELP = "visa_select_help";// 在线助手
	public static final String VISA_SELECT_LOCAL = "visa_select_local";// 现在地/目的地
	public static final String VISA_SELECT_URGENT = "visa_select_urgent";// 签证类型
	public static final String VISA_SELECT_ITEM = "visa_select_item";// 选择
	public static final String VISA_SELECT_BOTTOM_ITEM = "visa_select_bottom_item";// 填入信息后,有下一步按钮的地方/index
	/**
	 * The constant is only the key name; no click count is kept in this class.
	 */
	public static final String VISA_SELECT_VISA_TYPE_CHOOSE = "visa_select_visa_type_choose";// 签证类型选择点击多少次
	/**
	 * Parallel to VACATION_PAY_SUCCESS, differing only in the section prefix.
	 */
	public static final String VISA_PAY_SUCCESS = "visa_pay_success";// 支付成功返回

	// 签证
	public static final String VISA_ORDERDETAIL_DID_CALL_SUPPLIER = "did_call_supplier";// 已经给供应商打电话
	public static final String VISA_ORDERDETAIL_WILL_CALL_CUSTOMER_SERVICE = "will_call_customer_service";// 即将给客服打电话
	public static final String VISA_ORDERDETAIL_DID_CALL_CUSTOMER_SERVICE = "did_call_customer_service";// 已经给客服打电话
	public static final String VISA_ORDERDETAIL_WILL_CALL_SUPPLIER = "will_call_supplier";// 给供应商打电话
	public static final String VISA_ORDERDETAIL_PULL_REFRESH = "pull_refresh";// 下拉刷新
	public static final String VISA_ORDERDETAIL_VISA_INDEX = "visa_index";// 签证首页
	public static final String VISA_ORDERDETAIL_MY_ORDERS = "my_orders";// 我的订单

	// 签证订单列表
	public static final String VISA_ORDER_LIST = "visa_order_list";// 签证订单列表
	/**
	 * The visa order-list actions reuse the vacation order-list strings, apart from
	 * VISA_ORDERLIST_ALL_ORDERS.
	 */
	public static final String VISA_ORDERLIST_PULL_REFRESH = "pull_refresh";// 下拉刷新
	public static final String VISA_ORDERLIST_LOAD_MORE = "load_more";// 加载更多
	public static final String VISA_ORDERLIST_ORDER_DETAIL = "order_detail";// 订单详情
	public static final String VISA_ORDERLIST_TAP_TAB = "tap_tab";// 切换
	/**
	 * "all_orders" differs from the page key VISA_ALL_ORDERS, which is "visa_all_orders".
	 */
	public static final String VISA_ORDERLIST_ALL_ORDERS = "all_orders";// 全部订单页签

	// 签证订单详情
	public static final String VISA_ORDER_DETAIL = "visa_order_detail";// 签证订单详情
	/**
	 * Identical to VACATION_ORDER_DETAIL_REFUND_DID_TEL, including its "vacation_" prefix, so both
	 * sections produce the same text.
	 */
	public static final String VISA_ORDER_DETAIL_REFUND_DID_TEL = "vacation_detail_supplier_did_tel";// 签证订单详情 退款 已经打电话

	// 签证全部订单
	public static final String VISA_ALL_ORDERS = "visa_all_orders";// 全部订单
	public static final String VISA_ALLORDERD_PULL_REFRESH = "pull_refresh";// 下拉刷新
	public static final String VISA_ALLORDERD_LOAD_MORE = "load_more";// 加载更多
	public static final String VISA_ALLORDERD_ORDER_DETAIL = "order_detail";// 订单详情
	/**
	 * Ends in an underscore, so it is a different string from "tap_tab" in VISA_ORDERLIST_TAP_TAB
	 * and VACATION_ORDERLIST_TAP_TAB, and an equals check against either fails.
	 */
	public static final String VISA_ALLORDERD_TAP_TAB = "tap_tab_";// 点击切换
}
