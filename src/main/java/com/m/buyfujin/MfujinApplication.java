/*
 * Application subclass that, on start, publishes itself in the static INSTANCE, opens the private
 * preferences file, builds three DAOs and creates their tables, sets up the global image loader
 * and reads the device ID from the telephony service. Other code reaches all of these through
 * getInstance() and the getters, so none of them is ready before onCreate has run. The constants
 * and config objects are instead made lazily on first request.
 */
package com.m.buyfujin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.m.buyfujin.dao.GwcDao;
import com.m.buyfujin.dao.HasDao;
import com.m.buyfujin.dao.IndexDao;
import com.m.buyfujin.entity.M_CONFIGReturn;
import com.m.buyfujin.utils.MfConstants;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.HashSet;
import java.util.Set;

public class MfujinApplication extends Application{

	private M_CONFIGReturn m_configReturn;

	private HasDao hh;
	public static MfujinApplication INSTANCE;

	public static Boolean local = false;

	public static Boolean yes_ye = true;

	public static final String NAME = "MFUJIN";

	public static final String SP_NAME = "MFUJIN_sp";
	protected static SharedPreferences sharedPreferences;

	private MfConstants constants;

	public static MfujinApplication getInstance() {

		return INSTANCE;
	}

	public static Set<Activity> setActivities;

	private String IMEI;

	private String ICCID;

	private IndexDao indexDao;

	private GwcDao gwcDao;

	public void onCreate() {
		super.onCreate();

		// INSTANCE must be set before initDBDataDao runs, because each DAO is constructed with it.
		INSTANCE = this;
		setActivities = new HashSet<Activity>();
		sharedPreferences = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);


		initDBDataDao();
		this.ImageLoaderConfiguration();

		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// Read once at startup; getIMEI returns this stored value from then on.
		IMEI = tm.getDeviceId();
		ICCID = "\"\"";
	}

	public MfConstants getConstants() {
		if(constants == null){
			// Built on first call from the static preferences field, which is only assigned in
			// onCreate.
			constants = new MfConstants(sharedPreferences);
		}
		return constants;
	}

	public M_CONFIGReturn getConfig() {
		if(m_configReturn == null){
			// Until setConfig stores one, callers get an empty M_CONFIGReturn rather than null,
			// and later calls return that same object.
			m_configReturn = new M_CONFIGReturn();
		}
		return m_configReturn;
	}

	public void setConfig(M_CONFIGReturn m_configReturn) {
		this.m_configReturn = m_configReturn;
	}

	private void ImageLoaderConfiguration() {
		// LIFO serves the newest image request first. The disk cache limit is 50 * 1024 * 1024 =
		// 52,428,800 bytes, file names are an MD5 of the key, and loader threads run two steps
		// below normal priority.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).memoryCacheExtraOptions(480, 800)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheSize(50 * 1024 * 1024)
				.build();
		ImageLoader.getInstance().init(config);
	}

	// 获取iccid
		public String getICCID() {
			return ICCID;
		}

	// 获取imei号
	public String getIMEI() {
		return IMEI;
	}

	public HasDao getHHDao() {

		return hh;
	}

	public IndexDao getIndexDao() {

		return indexDao;
	}

	public GwcDao getGwcDao() {

		return gwcDao;
	}

	private void initDBDataDao() {
		hh = new HasDao(INSTANCE);
		hh.createTable();
		indexDao = new IndexDao(INSTANCE);
		indexDao.createTable();
		gwcDao = new GwcDao(INSTANCE);
		gwcDao.createTable();
	}

}
