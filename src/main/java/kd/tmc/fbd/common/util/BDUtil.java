/*
 * Static helpers that read general-ledger account books and the organization structure through the
 * platform query services, plus small converters and one repair routine. Book lookups share the
 * selectFields projection, and the getBookFromAccSys overloads that take an org build their
 * filters and end in the two-argument form, which runs a single queryOne on gl_accountbook. The
 * org walks read an org's "!"-separated longnumber path in view "10", then query bos_org_structure
 * again for its ancestors or descendants ordered by level. assgrpFilter edits the caller's filter
 * list in place and relies on the private ancestor lookup at the end.
 */
package kd.tmc.fbd.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class BDUtil {
	

	/**
	 * Aliases such as "org.id org" flatten nested ids, so result rows expose plain keys like org,
	 * curperiod and basecurrency. Shared by getBookFromAccSys(long) and getBookInfoByAccSys.
	 */
	private static String selectFields = "id,org.id org,bookstype.id bookstype,curperiod.id curperiod,curperiod.begindate begindate,curperiod.enddate enddate,startperiod.id startperiod,accounttable.id accounttable,periodtype.id periodtype,defaultvouchertype.id defaultvouchertype,basecurrency.id basecurrency,exratetable.id exratetable,bookstype.accounttype accounttype,isbizunit";

	/**
	 * 查询账簿(主账簿或核算账簿)
	 * 
	 * @param accorg 核算组织
	 * @return
	 */
	public static DynamicObject getBookFromAccSys(long accorg) {
		QFilter orgFilter = new QFilter("org", "=", accorg); // 组织
		// Only books whose book type has accounttype "1" are matched, together with the org
		// filter.
		QFilter accountTypeFilter = new QFilter("bookstype.accounttype", "=", "1");
		return getBookFromAccSys(selectFields,new QFilter[] { accountTypeFilter, orgFilter });
	}
	
	/**
	 * 查询账簿
	 * @param selectField
	 * @param qf
	 * @return
	 */
	public static DynamicObject getBookFromAccSys(String selectField,QFilter[] qf) {
		
		DynamicObject accountBooksInfo = QueryServiceHelper.queryOne("gl_accountbook", selectField,
				qf);
		
		return accountBooksInfo;
		
	}
	
	public static DynamicObjectCollection getBizOrgFromAccSys(Long accorg){
		// Matches relation rows whose target is accorg and whose typerelation.totype is "10". Each
		// returned row carries the source org and its type, aliased as orgtype.
		QFilter typeFilter = new QFilter("typerelation.totype", "=", "10");
		QFilter toOrgFilter = new QFilter("toorg", "=", accorg);
		DynamicObjectCollection bizOrgInfo = QueryServiceHelper.query("bos_org_orgrelation", "fromorg,toorg,typerelation,typerelation.fromtype orgtype,id",
				new QFilter[] { toOrgFilter, typeFilter });
		
		return bizOrgInfo;
	}

	/**
	 * 构建用户有权限的组织控制条件
	 * 
	 * @param orgType 组织类型字段名
	 * @return QFilter
	 */
	@Deprecated
	public static QFilter getAcctOrgFilter(String orgType) {
		// Combines two conditions: the id must be among the orgs the current user has permission
		// for, and the caller-named type field must equal "1".
		Long userId = Long.valueOf(RequestContext.get().getUserId());
		List<Long> orgIds = PermissionServiceHelper.getUserOrgs(userId);
		QFilter orgId = new QFilter("id", "in", orgIds);
		QFilter orgTypeFilter = new QFilter(orgType, "=", "1");
		return orgId.and(orgTypeFilter);
	}

	/**
	 * 根据核算体系和组织查询账簿
	 * 
	 * @param accSysId     核算体系id
	 * @param accorg       核算组织
	 * @param bookstypeid  账簿子类型
	 * @return
	 */
	public static DynamicObject getBookInfoByAccSys(long accSysId, long accorg, long bookstypeid) {
		// Book ids come from the accounting system's "entryentity" rows, so a book outside that
		// system is not returned even if its org and book type match.
		Long[] bookId = getEntryIdFromAccSys(accSysId, false);
		QFilter idFilter = new QFilter("id", "in", bookId); // 账簿id
		QFilter orgFilter = new QFilter("org", "=", accorg); // 组织
		QFilter bookstypeFilter = new QFilter("bookstype", "=", bookstypeid);
		DynamicObject accountBooksInfo = QueryServiceHelper.queryOne("gl_accountbook", selectFields,
				new QFilter[] { idFilter, bookstypeFilter, orgFilter });
		return accountBooksInfo;
	}

	/**
	 * 通过核算体系获取账簿or业务单元ID集合
	 * 
	 * @param id           核算体系ID
	 * @param isBizEntry   是否为业务单元分录, false: 账簿分录, true: 业务单元分录
	 * @return
	 */
	public static Long[] getEntryIdFromAccSys(long id, boolean isBizEntry) {
		
		DynamicObject accSys = BusinessDataServiceHelper.loadSingleFromCache(id, "bd_accsys");
		DynamicObjectCollection collection = null;
		String key = "";
		// isBizEntry selects which entry collection is read and which id field is taken from each
		// row. The result keeps the entry order, and an empty entry gives an empty array.
		if (isBizEntry) {
			collection = accSys.getDynamicObjectCollection("orgentry");
			key = "orgentryid";
		} else {
			collection = accSys.getDynamicObjectCollection("entryentity");
			key = "bookid";
		}
		int size = collection.size();
		Long[] idArr = new Long[size];
		for (int i = 0; i < size; i++) {
			idArr[i] = collection.get(i).getLong(key);
		}
		return idArr;
	}

	
	public static boolean isBizUnit(long orgId) {
		QFilter qFilter = new QFilter("org", QCP.equals, orgId);
		DynamicObject dyn = QueryServiceHelper.queryOne("gl_accountbook", "id,isbizunit", new QFilter[] { qFilter });
		
		// An org with no book counts as not a business unit. Only the single row returned by
		// queryOne is consulted.
		if (dyn == null) {
			return false;
		} else {
			return dyn.getBoolean("isbizunit");
		}
	}
	
	/**
	 * 查询账簿(主账簿或核算账簿)
	 * 
	 * @param accorg 核算组织
	 * @return
	 */
	public static DynamicObject getBookFromAccSys(long accorg,String selectField) {
		QFilter orgFilter = new QFilter("org", "=", accorg); // 组织
		QFilter accountTypeFilter = new QFilter("bookstype.accounttype", "=", "1");
		return getBookFromAccSys(selectField,new QFilter[] { accountTypeFilter, orgFilter });
	}
	
	public static List<Long> getAllBizUnit(List<Long> orgIds,QFilter qFilter){
		
		List<Long> bizUnitIds  = new ArrayList<>();
		
		// Candidate orgs come from getAllSubordinateOrgs with type "10"; only those that also own
		// a book with isbizunit "1" are kept.
		List<Long> subOrgIds = OrgServiceHelper.getAllSubordinateOrgs("10", orgIds, true);
		
		QFilter qisbizunit = new QFilter("isbizunit", "=", "1");
		if(qFilter != null) {
			qisbizunit.and(qFilter);
		}
		DynamicObjectCollection accountbooks = QueryServiceHelper.query("gl_accountbook",
				"id,org,org.id",
				new QFilter[] { qisbizunit });
		// Each matching book adds its org, so an org with several such books appears more than
		// once in the result.
		for(DynamicObject book : accountbooks) {
			if(subOrgIds.contains(book.getLong("org.id"))) {
				bizUnitIds.add(book.getLong("org.id"));
			}
		}
		
		return bizUnitIds;
	}

	/**
	 * 根据基础数据属性和编码进行查重，适用于主数据、基础数据、树等。
	 *
	 * @param dynamic
	 * @param map
	 * @return
	 */
	public static String isRepetition(DynamicObject dynamic, Map<String, String> map) {
		StringBuilder error = new StringBuilder();
		// Runs the platform duplicate check on the entity's name, the given property map, the
		// record's create org and its own id. It returns an empty string when no duplicate is
		// found; otherwise it returns the localized "number already exists" message.
		Boolean checknumber = BaseDataServiceHelper.chectDuplicate(dynamic.getDataEntityType().getName(), map,
				dynamic.getLong("createorg.id"), dynamic.getLong("id"));
		error.append(checknumber ? ResManager.loadKDString("编码已存在。", "BDUtil_0", "tmc-fbd-common") : "");

		return error.toString();
	}
	
	/**
	 * Keys each data entity by its id. If two entities share an id, the later one replaces the
	 * earlier one.
	 */
	public static HashMap<Long, DynamicObject> getDynamicDatas(ExtendedDataEntity[] dataEntities) {
		HashMap<Long, DynamicObject> map = new HashMap<>();
		for (ExtendedDataEntity extendedDataEntity : dataEntities) {
			DynamicObject object = extendedDataEntity.getDataEntity();
			long id = object.getLong("id");
			map.put(id, object);
		}
		return map;
	}
	
	public static HashMap<Long, DynamicObject> getDynamicDatas(DynamicObject[] dyos) {
		HashMap<Long, DynamicObject> map = new HashMap<>();
		for (DynamicObject dyo : dyos) {
			long id = dyo.getLong("id");
			map.put(id, dyo);
		}
		return map;
	}
	
	/**
	 * Joins items with commas for use in an SQL IN list, without quoting them: [1,2,3] gives
	 * "1,2,3". An empty list gives the quoted empty literal '' so the IN clause still has a value.
	 */
	public static String convertListToStringSqlResult(List list){
    	StringBuilder result = new StringBuilder();
		for(int i=0;i<list.size();i++){
			Object item = list.get(i);
			result.append(String.valueOf(item));
			if(i+1 != list.size()){//不是最后一个
				result.append(',');
			}
		}
		if(result.length() == 0) {
			return "''";
		}
		return result.toString();
    }
	
	public static DynamicObject getOrgInfo(Object useorgId) {
		QFilter orgFilter = new QFilter("org", "=", useorgId);
		QFilter viewFilter = new QFilter("view", "=", 10);
		// 查询当前用户的组织信息
		DynamicObject org = QueryServiceHelper.queryOne("bos_org_structure", "id,parent,isleaf", new QFilter[] { orgFilter, viewFilter });
		return org;
	}
	/**
	 * 获取全部上级组织
	 * @param useorgId 所选组织
	 * @param isIncludeCurOrg 是否包含当前组织
	 * @return
	 */
	public static List<Long> getAllSuperiorOrgIds(Object useorgId,boolean isIncludeCurOrg){
		// The org id must parse as a long, or Long.parseLong throws.
		long orgid = Long.parseLong(String.valueOf(useorgId));
		List<Long> ids = new ArrayList<>();
		String longnumber = null;
		QFilter qFilterView = new QFilter("view.number", QCP.equals, "10");
		QFilter qfilterOrg = new QFilter("org", QCP.equals, useorgId);
		// The query is limited to one row, so the loop keeps at most one longnumber.
		try(DataSet dataSet = QueryServiceHelper.queryDataSet(BDUtil.class.getName(),"bos_org_structure", "longnumber", new QFilter[] {qFilterView,qfilterOrg},"longnumber",1)){
			for(Row row: dataSet){
				longnumber = row.getString("longnumber");
			}
		} 
		if(StringUtils.isNotBlank(longnumber)){
			//获取组织编码
			List<String> longnumbers = new ArrayList<>();
			// Builds every prefix of the path: "A!B!C" becomes "A", "A!B" and "A!B!C". These are
			// the org's ancestors and the org itself.
			String[] ls = longnumber.split("!");
			for (int i = 0;i < ls.length;i++) {
				String pernum = ls[i];
				if(longnumbers.isEmpty()){
					longnumbers.add(pernum);
				}else{
					longnumbers.add(longnumbers.get(longnumbers.size()-1)+"!"+pernum);
				}
			}
			
			// A single-segment path is a root, so the lookup is skipped and the list stays empty
			// before the include step below.
			if(longnumbers.size() != 1){
				//查询组织
				QFilter longNumberFilter = new QFilter("longnumber", QCP.in, longnumbers);
				try(DataSet dataSet = QueryServiceHelper.queryDataSet(BDUtil.class.getName(),"bos_org_structure", "org", new QFilter[] {qFilterView,longNumberFilter},"level")){
					for(Row row: dataSet){
						ids.add(row.getLong("org"));
					}
				}
			}
		}
		// With the flag set, the org is appended once if it is missing. Without the flag, every
		// occurrence of the org is removed, so the result holds only ancestors ordered by level.
		if(isIncludeCurOrg){
			if(!ids.contains(orgid)){
				ids.add(orgid);
			}
		}else{
			if(ids.contains(orgid)){
				Iterator<Long> it = ids.iterator();
				while (it.hasNext()) {
					long id = it.next();
					if(id == orgid){
						it.remove();
					}
				}
			}
		}
		return ids;
	}
	
	
	/**
	 * 根据选择的组织查询所有下级组织
	 * @param useorgId 当前用户切换的组织ID
	 * @param isIncludeCurOrg 是否包含当前组织
	 * @return
	 */
	public static List<Long> getAllSubordinateOrgs(Object useorgId,boolean isIncludeCurOrg){
		long orgid = Long.parseLong(String.valueOf(useorgId));
		List<Long> ids = new ArrayList<>();
		String longnumber = null;
		QFilter qFilterView = new QFilter("view.number", QCP.equals, "10");
		QFilter qfilterOrg = new QFilter("org", QCP.equals, useorgId);
		// This query has no row limit, so if several rows match, the last longnumber read wins.
		try(DataSet dataSet = QueryServiceHelper.queryDataSet(BDUtil.class.getName(),"bos_org_structure", "longnumber", new QFilter[] {qFilterView,qfilterOrg},"longnumber")){
			for(Row row: dataSet){
				longnumber = row.getString("longnumber");
			}
		} 
		if(StringUtils.isNotBlank(longnumber)){
			// The org itself and the nodes below it ("longnumber!" prefix) in view "10" are
			// returned, ordered by level.
			QFilter longNumberFilter = new QFilter("longnumber", QCP.equals, longnumber).or(new QFilter("longnumber", QCP.like, longnumber+"!%"));
			try(DataSet dataSet = QueryServiceHelper.queryDataSet(BDUtil.class.getName(),"bos_org_structure", "org,longnumber", new QFilter[] {qFilterView,longNumberFilter},"level")){
				for(Row row: dataSet){
					ids.add(row.getLong("org"));
				}
			}
		}
		// When the org has no structure row in view "10", the list is empty here, so the result is
		// either just [orgid] or empty.
		if(isIncludeCurOrg){
			if(!ids.contains(orgid)){
				ids.add(orgid);
			}
		}else{
			if(ids.contains(orgid)){
				Iterator<Long> it = ids.iterator();
				while (it.hasNext()) {
					long id = it.next();
					if(id == orgid){
						it.remove();
					}
				}
			}
		}
		return ids;
	}
	
	
	/**
	 * Takes the id of the referenced object in each entry row and skips rows where the field is
	 * empty. Order follows the rows, and duplicates are kept.
	 */
	public static List<Long> getKeyFieldIdsInEntry(DynamicObjectCollection entry, String keyFieldName){

		List<Long> ids = new ArrayList<Long>();
        for (DynamicObject d : entry) {
            DynamicObject item = d.getDynamicObject(keyFieldName);
            if (item != null) {
            	ids.add(item.getLong("id"));
            }
        }
		return ids;
	}
	
	public static final int PRODUCT_CODE_STANDARD = 1;// 标准版代码
	public static final int PRODUCT_CODE_GALAXY = 2;	// 银河版代码
	public static final String INDUSTRY_GALAXY = "Galaxy"; //行业：银行
	public static final String FILED_INDUSTRY = "industry";  //许可字段名
	public static final String ENTITY_LIC = "lic_license"; //许可单据 lic_license
	/**
	 * 获取当前运行版本的代码 <br>
	 * 1：不区分银行标准版本 <br>
	 * 2：银行版本
	 * @return 当前产品代码
	 */
	public static int getRunModeCode(){
		// Returns 2 when any lic_license row has industry "Galaxy", and 1 otherwise. Query
		// failures are logged and fall through to 1, so no exception reaches the caller.
		Log logger = LogFactory.getLog("kd.fi.bd.util.BDUtil");
		
		try {
			QFilter filterGalaxy = new QFilter(FILED_INDUSTRY, QCP.equals, INDUSTRY_GALAXY); //银河标准版行业为Galaxy
			if(QueryServiceHelper.exists(ENTITY_LIC, new QFilter[] {filterGalaxy})){
				return PRODUCT_CODE_GALAXY;
			}
		} catch (Exception e) {
			logger.error("根据许可字段INDUSTRY 获取当前的产品码有误！: ", e);
		}
		
		// 默认为标准版
		return PRODUCT_CODE_STANDARD;	
	}
	
	/**
	 * Loads every bd_accountview record and removes repeated asstactitem rows from each account's
	 * checkitementry, keeping the first row for each item id. All accounts are then saved in one
	 * call, including accounts that were not changed.
	 */
	public static void fixAccountAssgrp() {
		
		List<Object> ids = QueryServiceHelper.queryPrimaryKeys("bd_accountview", null, null, -1);
		
		DynamicObject[] accts = BusinessDataServiceHelper.load(ids.toArray(), EntityMetadataCache.getDataEntityType("bd_accountview"));
		
		List<Integer> indexs = new ArrayList<>();
		
		List<Long> asstactitems = new ArrayList<>();
		
		for(DynamicObject acct : accts) {
			
			DynamicObjectCollection entry = acct.getDynamicObjectCollection("checkitementry");
			
			for(int i=0;i<entry.size();i++) {
				
				DynamicObject asstactitem = entry.get(i).getDynamicObject("asstactitem");
				
				if(asstactitem != null) {
					
					long asstactitemId = asstactitem.getLong("id");
					
					// Item ids are tracked per account because both lists are cleared after each
					// account. Rows without an asstactitem are never removed.
					if(asstactitems.contains(asstactitemId)) {
						indexs.add(i);
					}else {
						asstactitems.add(asstactitemId);
					}
				}
			}
			
			// Removes from the highest index down so that earlier indexes stay valid. Items
			// [X,Y,X,X] give indexes [2,3]; removing 3 and then 2 leaves [X,Y].
			for(int i=indexs.size();i>0;i--) {
				
				int index = indexs.get(i-1);
				
				entry.remove(index);
			}
			
			indexs.clear();
			asstactitems.clear();
			
		}
		
		SaveServiceHelper.save(accts);
	}
	
	public static void assgrpFilter(List<QFilter> filters) {
    	
    	// The flexid condition is added before the scan below, so it is iterated over but never
    	// removed, because only createorg.id filters are removed.
    	filters.add(new QFilter("flexid",QCP.equals,2));
		Iterator<QFilter> filterIter = filters.iterator();
		Long orgId = 0L;
		while (filterIter.hasNext()) {
			QFilter qFilter = filterIter.next();
			// Every createorg.id filter is removed, and the last one's value becomes the org. If
			// none is present, orgId stays 0 and the ancestor lookup returns an empty list.
			if ("createorg.id".equals(qFilter.getProperty())) {
				orgId = Long.valueOf(qFilter.getValue().toString());
				filterIter.remove();
			}
		}
		List<Long> orgIds = getAllSuperiorOrgIdsOrderByLevel(orgId);
		QFilter allCtrl = new QFilter("ctrlstrategy",QCP.equals,"5");
		if(orgIds != null && !orgIds.isEmpty()) {
			// The resulting condition is: ctrlstrategy "5", OR ctrlstrategy "6" with a create org
			// in the org's ancestor chain, which includes the org itself.
			QFilter orgFilter = new QFilter("createorg.id",QCP.in,orgIds).and(new QFilter("ctrlstrategy",QCP.equals,"6"));
			filters.add(allCtrl.or(orgFilter));
			
		}else {
			filters.add(allCtrl);
		}
    }
	
	private static List<Long> getAllSuperiorOrgIdsOrderByLevel(long orgid) {
		List<Long> ids = new ArrayList<>();
		if (orgid == 0)
			return ids;
		QFilter qFilterView = new QFilter("view.number", QCP.equals, "10");
		QFilter qfilterOrg = new QFilter("org", QCP.equals, orgid);
		String longNumber = null;
		// Only the first structure row for the org in view "10" is read.
		DataSet ds = QueryServiceHelper.queryDataSet("fi-bd.BDUtil", "bos_org_structure", "longnumber",
				new QFilter[] { qFilterView, qfilterOrg }, null);
		try {
			if (ds.hasNext()) {
				Row row = ds.next();
				longNumber = row.getString("longnumber");
			}
		} finally {
			if (ds != null) {
				ds.close();
				ds = null;
			}
		}
		// A missing path, or one that starts with "!", yields an empty list. Otherwise the last
		// segment is dropped and the remaining segments are matched against org.number. For
		// example, "A!B!C" queries the orgs numbered A and B and returns [idA, idB, orgid].
		if (null != longNumber && longNumber.indexOf("!") != 0) {
			// 去掉长编码的最后一段，得到各上级组织编码
			String[] numbers =  StringUtils.substringBeforeLast(longNumber, "!").split("!");
			QFilter numberFilter = new QFilter("org.number", QCP.in, numbers);
			DataSet levelDs = QueryServiceHelper.queryDataSet("fi-bd.BDUtil", "bos_org_structure",
					"org", new QFilter[] { qFilterView, numberFilter }, "level");
			try {
				while (levelDs.hasNext()) {
					Row row = levelDs.next();
					ids.add(row.getLong("org"));
				}
			} finally {
				if (levelDs != null) {
					levelDs.close();
					levelDs = null;
				}
			}
			if (!ids.contains(orgid)) {
				ids.add(orgid);
			}
			return ids;
		}
		return ids;
	}
}
