/*
 * Maintains the authorization rows of entity "fbd_companysysauth" that hang off company system
 * views, and also stamps the modifier and time on views, tests for the default view id, and syncs
 * organization duties. Both public authorization entry points feed one private routine. In append
 * mode it only adds users or roles that are missing. In merge mode the given users and roles
 * become the full set, so any existing row they do not match is deleted. New rows are saved before
 * stale rows are deleted. syncOrgUnitDuty deletes duties first, then adds them level by level and
 * appends the added parameters to the caller's delete list.
 */
package kd.tmc.fbd.common.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.org.model.OrgParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.tmc.fbd.common.constant.CompanySysViewConst;
import kd.tmc.fbp.common.enums.CompanySysAuthTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

public class CompanySysViewHelper {
    /**
     * 追加授权人或授权角色
     * @param pkIdList
     * @param userIds
     * @param roleIds
     */
    public static void appendCompanySysViewAuth(List<Long> pkIdList, List<Long> userIds, List<String> roleIds){
        // Append mode starts with an empty delete list, so existing rows are never removed or
        // re-flagged, and no default user applies.
        mergeCompanySysViewAuth(pkIdList,userIds,roleIds, true, null);
    }

    /**
     * 合并授权人或授权角色
     * @param pkIdList
     * @param userIds
     * @param roleIds
     * @param defUser 默认授权人
     */
    public static void mergeCompanySysViewAuth(List<Long> pkIdList, List<Long> userIds, List<String> roleIds,Long defUser){
        // Merge mode puts every existing row of the given views on the delete list. An empty
        // userIds or roleIds skips that block, so in merge mode all existing user rows or all role
        // rows of the views are deleted.
        mergeCompanySysViewAuth(pkIdList,userIds,roleIds, false, defUser);
    }

    /**
     * 合并授权人或授权角色
     * @param pkIdList
     * @param userIds
     * @param roleIds
     * @param isAppend
     * @param defUser 默认授权人
     */
    private static void mergeCompanySysViewAuth(List<Long> pkIdList, List<Long> userIds, List<String> roleIds,
                                                boolean isAppend,Long defUser){
        // One query loads the rows for all views together, and the loop below filters them in
        // memory by view id. An empty pkIdList means the loop does nothing.
        DynamicObjectCollection authRows = QueryServiceHelper.query("fbd_companysysauth", StringUtils.join(new String[]{"id", "authtype", "authuser.id",
                        "authrole.id", "companysysview.id", "defaultuser"}, ","),
                new QFilter[]{new QFilter("companysysview", "in", pkIdList)}, null);
        List<DynamicObject> authList = new ArrayList<>(10);
        // The delete list holds row ids. Rows that the loop below matches to a requested user or
        // role are taken off it again.
        List<Long> toDelete = isAppend ? new ArrayList<>(10) : authRows.stream().map(t -> t.getLong("id")).collect(Collectors.toList());
        for (Long pkId : pkIdList) {
            if(CollectionUtils.isNotEmpty(userIds)) {
                // Maps an authorized user id to its row id. When a user has duplicate rows the
                // first row id wins, so in merge mode the other duplicate rows stay on the delete
                // list and are removed.
                Map<Long, Long> userMap = authRows.stream()
                        .filter(t -> CompanySysAuthTypeEnum.USER.getValue()
                                .equals(t.getString("authtype")) && pkId.equals(t.getLong("companysysview.id")))
                        // In merge mode a row whose default flag is wrong is left out, so it is deleted and written anew.
                        .filter(t -> isAppend || (Objects.equals(defUser, t.getLong("authuser.id")) ? "D" : "N").equals(t.getString("defaultuser")))
                        .collect(Collectors.toMap(t -> t.getLong("authuser.id"), t -> t.getLong("id"), (p, q) -> p));
                // Example in merge mode with defUser u2, users [u1,u2] and rows u1 "N" (id 10) and
                // u2 "N" (id 11): u2 fails the flag filter, so 10 is kept, 11 is deleted and u2 is
                // written anew with "D". If a new user appears twice in userIds, it gets two new
                // rows.
                List<DynamicObject> temp = userIds.stream()
                        .filter(uid -> {
                            // This filter has a side effect: an already-authorized user keeps its
                            // existing row when its flag is right. For a new user the map lookup
                            // gives null, and removing null changes nothing.
                            toDelete.remove(userMap.get(uid));
                            return !userMap.containsKey(uid);
                        })
                        .map(t -> {
                            DynamicObject userObj = BusinessDataServiceHelper.newDynamicObject("fbd_companysysauth");
                            userObj.set("companysysview", pkId);
                            userObj.set("authtype", CompanySysAuthTypeEnum.USER.getValue());
                            userObj.set("authuser", t);
                            // Append mode always writes "N". In merge mode only the user equal to
                            // defUser is written as "D", so defUser must not be null whenever
                            // userIds is non-empty. In append mode existing rows keep their flag.
                            if(isAppend || !defUser.equals(t)) {
                                userObj.set("defaultuser", "N");
                            }else{
                                userObj.set("defaultuser", "D");
                            }
                            return userObj;
                        }).collect(Collectors.toList());
                authList.addAll(temp);
            }
            if(CollectionUtils.isNotEmpty(roleIds)) {
                // Role rows carry no default flag, so only the view and the role id decide whether
                // a role row is kept.
                Map<String, Long> roleMap = authRows.stream()
                        .filter(t -> CompanySysAuthTypeEnum.ROLE.getValue()
                                .equals(t.getString("authtype")) && pkId.equals(t.getLong("companysysview.id")))
                        .collect(Collectors.toMap(t -> t.getString("authrole.id"), t -> t.getLong("id"), (p, q) -> p));
                List<DynamicObject> temp = roleIds.stream()
                        .filter(roleId -> {
                            toDelete.remove(roleMap.get(roleId));
                            return !roleMap.containsKey(roleId);
                        })
                        .map(t -> {
                            DynamicObject roleObj = BusinessDataServiceHelper.newDynamicObject("fbd_companysysauth");
                            roleObj.set("companysysview", pkId);
                            roleObj.set("authtype", CompanySysAuthTypeEnum.ROLE.getValue());
                            roleObj.set("authrole", t);
                            roleObj.set("defaultuser", "N");
                            return roleObj;
                        }).collect(Collectors.toList());
                authList.addAll(temp);
            }
        }
        // New rows are written first and stale rows are deleted afterwards, each in one batch
        // call.
        if(CollectionUtils.isNotEmpty(authList)){
            TmcDataServiceHelper.save(authList.toArray(new DynamicObject[0]));
        }
        if(CollectionUtils.isNotEmpty(toDelete)) {
            DeleteServiceHelper.delete("fbd_companysysauth", new QFilter[]{new QFilter("id", "in", toDelete)});
        }
    }

    /**
     * 批量处理公司体系方案
     * @param views
     * @param modifyId
     */
    public static void modifyCompanyView(List<Long> views, Long modifyId){
        // 获取公司体系方案
        QFilter viewFilter = new QFilter("id", "in", views);
        String  properties  = StringUtils.join(new String[]{"id", "modifier", "modifytime"}, ",");
        // Only id, modifier and modifytime are loaded, which is enough to stamp and save the
        // views.
        DynamicObject[] viewObj = TmcDataServiceHelper.load("fbd_companysysviewsch", properties, new QFilter[]{viewFilter});
        //填充属性，修改人和修改时间
        Date now = new Date();
        // All views get the same Date instance, so they share one modifytime.
        for (DynamicObject obj : viewObj) {
            obj.set("modifier",modifyId);
            obj.set("modifytime",now);
        }
        //更新修改人和修改时间
        TmcDataServiceHelper.save(viewObj);
    }

    /**
     * 判断当前依赖视图是否是默认视图
     * @param viewId
     * @return
     */
    public static boolean idDefaultViewId(Long viewId) {
        if (Objects.isNull(viewId)) {
            return false;
        }
        // Compares by value with the configured default view id. A null id returns false above and
        // never reaches this comparison.
        return CompanySysViewConst.DEFAULT_FUN_ORG_VIEW_ID.equals(viewId);
    }

    /**
     * 同步组织职责
     * @param delParams 需要先删除的职责参数
     * @param addParams 需要增加的职责参数
     */
    public static void syncOrgUnitDuty(List<OrgParam> delParams,List<Tuple<Integer, OrgParam>> addParams){
        // 按照顺序执行，先删除旧的职责，再增加新的职责
        if(CollectionUtils.isNotEmpty(delParams)){
            // Old duties are removed before any duty is added.
            OrgUnitServiceHelper.deleteDuty(delParams);
        }
        if(CollectionUtils.isNotEmpty(addParams)){
            Map<Integer, List<Tuple<Integer, OrgParam>>> groupMap = addParams.stream().collect(Collectors.groupingBy(t -> t.item1));
            // Levels are added in ascending order. For example, items at levels 2, 1 and 2 lead to
            // one addDuty call with the level-1 item, then one call with both level-2 items.
            List<Integer> levels = groupMap.keySet().stream().sorted(Integer::compareTo).collect(Collectors.toList());
            for (Integer level : levels) {
                List<OrgParam> list = groupMap.get(level).stream().map(t -> t.item2).collect(Collectors.toList());
                OrgUnitServiceHelper.addDuty(list);
            }
            //最后在删除列表中加上新增的职责参数
            delParams.addAll( addParams.stream().map(t -> t.item2).collect(Collectors.toList()));
        }
    }
}
