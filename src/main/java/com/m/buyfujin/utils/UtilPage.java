package com.m.buyfujin.utils;

/*
 * 列表分页页码
 * 
 * 先取得临时页码，请求成功后调用 skipSuccess() 使其成为当前页码
 */
public class UtilPage {

	private int defaultPage;

	private int page;

	/**
	 * @return 获取首页页码
	 */
	public int getFirstPage() {
		defaultPage = 0;
		return defaultPage;
	}

	/**
	 * @return 获取上一页页码 备用
	 */
	public int getPrewPage() {
		defaultPage = page - 1;
		return defaultPage;
	}

	/**
	 * @return 获取下一页页码
	 */
	public int getNextPage() {
		// Only the pending page moves; e.g. page 2 gives 3, but getCurrentPage stays 2 until
		// skipSuccess.
		defaultPage = page + 1;
		return defaultPage;
	}

	/**
	 * 设置跳转成功，将临时页码数赋于真实页码数
	 */
	public void skipSuccess() {
		page = defaultPage;
	}

	/**
	 * 当前页码
	 * 
	 * @return
	 */
	public int getCurrentPage() {
		return page;
	}
	
	/**
	 * 赋于当前页码
	 * @param page
	 */
	public void setCurrentPage(int page) {
		this.page = page;
		// Also resets the pending page.
		defaultPage = page;
	}

}
