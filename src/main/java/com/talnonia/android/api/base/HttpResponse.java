package com.talnonia.android.api.base;

/**
 * Holds three kinds of int codes that reach callers through the same parameter. Client-side
 * negatives are CODE_ERROR (-1) and CODE_TIME_OUT (-2); BaseResponseHandler also passes a literal
 * -1. HTTP statuses are CODE_200 to CODE_503. Server business codes are the GLOBAL_CODE_* and the
 * four-digit CODE_* values. The negatives must stay outside every server and HTTP range, or a
 * timeout becomes indistinguishable from a server reply. GLOBAL_CODE_SUCCESS (0) is a business
 * result and differs from CODE_200.
 */
public class HttpResponse {
	/** 请求成功 */
	public static final int GLOBAL_CODE_SUCCESS = 0;
	/** 请求错误 */
	public static final int CODE_ERROR = -1;
	//国际化code
	// 签名错误
	public static final int GLOBAL_CODE_50501 = 50501;
	// 版本信息不合法
	public static final int GLOBAL_CODE_50301 = 50301;
	// 请求码不合法
	public static final int GLOBAL_CODE_50101 = 50101;
	// 登录用户凭证过期
	public static final int GLOBAL_CODE_33401 = 33401;
	// 城市列表没有配置
	public static final int GLOBAL_CODE_10301 = 10301;
	// 站点不存在
	public static final int GLOBAL_CODE_41304 = 41304;
	public static final int GLOBAL_CODE_41601 = 41601;
	// 地区域信息不存在
	public static final int GLOBAL_CODE_41303 = 41303;
	public static final int GLOBAL_CODE_41302 = 41302;
	//语言不存在
	public static final int GLOBAL_CODE_41301 = 41301;
	// APP配置不存在
	public static final int GLOBAL_CODE_51201 = 51201;
	// 缓存错误
	public static final int GLOBAL_CODE_51301 = 51301;
	// 获取app命名空间错误
	public static final int GLOBAL_CODE_51401 = 51401;
	// 操作流程错误
	public static final int GLOBAL_CODE_52301 = 52301;
	// 设置cookie下发不存在的语言码
	public static final int GLOBAL_CODE_52304 = 52304;
	// 设置cookie下发不存在的币种编码
	public static final int GLOBAL_CODE_52303 = 52303;
	// 设置cookie下发站点id不存在
	public static final int GLOBAL_CODE_52302 = 52302;
	// APP启动错误
	public static final int GLOBAL_CODE_52300 = 52300;
	// 货币转换数据为空
	public static final int GLOBAL_CODE_52402 = 52402;
	// 货币转换失败
	public static final int GLOBAL_CODE_52401 = 52401;
	// swimlane 没有分流
	public static final int GLOBAL_CODE_53101 = 53101;
	//站点已下线
	public static final int GLOBAL_CODE_53301 = 53301;
	/**
	 * These values are compared with codes sent by the server, so each number must match it
	 * exactly. Java inlines static final int constants into calling classes, so changing a value
	 * takes effect only after those classes are recompiled.
	 */
	public static final int GLOBAL_CODE_53401 = 53401;
	public static final int GLOBAL_CODE_53402 = 53402;
	public static final int GLOBAL_CODE_53403 = 53403;
	public static final int GLOBAL_CODE_53404 = 53404;
	public static final int GLOBAL_CODE_53405 = 53405;
	public static final int GLOBAL_CODE_53406 = 53406;
	public static final int GLOBAL_CODE_53407 = 53407;
	// 72小时不允许进入swimlanes
	public static final int GLOBAL_CODE_53408 = 53408;
	// user_id 已经加入swimlanes
	public static final int GLOBAL_CODE_53409 = 53409;
	// 用户不在该swimlane中
	public static final int GLOBAL_CODE_53410 = 53410;
	// 该swimlane不支持该项操作
	public static final int GLOBAL_CODE_53411 = 53411;
	public static final int GLOBAL_CODE_53412 = 53412;
	// apk版本太低no in swimlanes
	public static final int GLOBAL_CODE_53413 = 53413;
	// 创建车、删除车、加购失败
	public static final int GLOBAL_CODE_54001 = 54001;
	// cartitem更新失败
	public static final int GLOBAL_CODE_54002 = 54002;
	// 不能加入萤火侠购物车
	public static final int GLOBAL_CODE_54006 = 54006;
	// 0元专享专享
	public static final int GLOBAL_CODE_54007 = 54007;
	// SKC 售空
	public static final int GLOBAL_CODE_54010 = 54010;
	// SKC 补货通知
	public static final int GLOBAL_CODE_54014 = 54014;
	// 不支持加车Swimlanes Group 限制
	public static final int GLOBAL_CODE_54015 = 54015;
	// 延长清除购物车时间
	public static final int GLOBAL_CODE_54016 = 54016;
	// User 延长清除购物车时间
	public static final int GLOBAL_CODE_54017 = 54017;
	// 预售商品购买数量不能超过上限
	public static final int GLOBAL_CODE_54012 = 54012;
	// addMutipleItems2Cart 不支持预售商品
	public static final int GLOBAL_CODE_54003 = 54003;
	// 没登录
	public static final int GLOBAL_CODE_54004 = 54004;
	// 购物车不存在
	public static final int GLOBAL_CODE_54005 = 54005;
	// outfit 添加购物车 每次不能超过 50件
	public static final int GLOBAL_CODE_54011 = 54011;
	public static final int GLOBAL_CODE_54013 = 54013;
	// 处理conversion渠道数据异常
	public static final int GLOBAL_CODE_61101 = 61101;
	// H5 计算保费 失败
	public static final int GLOBAL_CODE_61201 = 61201;
	//  跨界购商品不能保险,运费险也不行
	public static final int GLOBAL_CODE_61204 = 61204;
	//  预售商品不能单独计算保费
	public static final int GLOBAL_CODE_61202 = 61202;
	//  H5 MKL商品不存在
	public static final int GLOBAL_CODE_61203 = 61203;
	//  网紅返佣商品不能保价
	public static final int GLOBAL_CODE_61205 = 61205;
	//  baymax 商品价格为0或者不是自营商品
	public static final int GLOBAL_CODE_61206 = 61206;
	// 不是保险商品(不能保险)
	public static final int GLOBAL_CODE_61302 = 61302;
	// 生成保险单号失败
	public static final int GLOBAL_CODE_61301 = 61301;
	//查询运费异常
	public static final int GLOBAL_CODE_62201 = 62201;
	//查无此仓库信息（保险接口
	public static final int GLOBAL_CODE_62202 = 62202;
	//查无此运输方式
	public static final int GLOBAL_CODE_62203 = 62203;
	//biz_id 为空
	public static final int GLOBAL_CODE_62204 = 62204;
	//查询运费HTTP接口异常
	public static final int GLOBAL_CODE_63201 = 63201;


	//友盟推送错误码
	//先前token错误
	public static final int GLOBAL_CODE_43001 = 43001;
	//token 为空
	public static final int GLOBAL_CODE_43002 = 43002;
	//当前language错误
	public static final int GLOBAL_CODE_43003 = 43003;
	//language 为空
	public static final int GLOBAL_CODE_43004 = 43004;
	//当前currency错误
	public static final int GLOBAL_CODE_43005 = 43005;
	//currency 为空
	public static final int GLOBAL_CODE_43006 = 43006;
	//site_id错误
	public static final int GLOBAL_CODE_43007 = 43007;
	//当前site_id为空
	public static final int GLOBAL_CODE_43008 = 43008;
	/** 服务器返回正常结果码 */
	public static final int CODE_200 = 200;
	/**
	 * BaseResponseHandler treats any status but 200, including 301, as an error.
	 */
	public static final int CODE_301  = 301 ;
	/** 服务器返回错误结果码 */
	public static final int CODE_400 = 400;
	/** 服务器返回错误结果码 */
	public static final int CODE_403 = 403;

	/** 服务器返回错误结果码 */
	public static final int CODE_404 = 404;
	/** 服务器返回错误结果码 */
	public static final int CODE_503 = 503;
	/** 服务器返回错误结果码 */
	public static final int CODE_4002 = 4002;
	/** 服务器返回错误结果码 */
	public static final int CODE_4003 = 4003;
	/**
	 * 参数校验不通过
	 */
	public static final int CODE_1001 = 1001;
	/**
	 * 签名错误
	 */
	public static final int CODE_1002 = 1002;
	/**
	 * 接口返回错误
	 */
	public static final int CODE_1003 = 1003;

	/**
	 * 未知错误
	 */
	public static final int CODE_1004 = 1004;
	/**
	 * 登陆信息失效
	 */
	public static final int CODE_1005 = 1005;

	/**
	 *  AccessToken is need
	 */
	public static final int CODE_2001 = 2001;
	/**
	 * query cartInfo param error
	 */
	public static final int CODE_2002 = 2002;
	/**
	 * stock failed
	 */
	public static final int CODE_2003 = 2003;
	/**
	 * add cart failed
	 */
	public static final int CODE_2004 = 2004;
	//消息通知模块
	//收件人不存在
	public static final int CODE_3002 = 3002;
	/** 请求超时结果码 */
	public static final int CODE_TIME_OUT = -2;


}
