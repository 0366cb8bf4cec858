/*
 * Supports subscription template setup. getOperateItems turns an entity's operation metadata into
 * dropdown items captioned in the current language. getSubscribeOps collects the operations
 * already subscribed by other enabled templates on the same data source. The two methods share no
 * state.
 */
package kd.tmc.fbd.common.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.field.ComboItem;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BaseEnableEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * <p>@Description: 订阅详细</p>
 */
public class SubscribeHelper {
    /**
     * 获取实体的操作
     *
     * @param number 实体标识
     * @return 操作下拉项
     */
    public static List<ComboItem> getOperateItems(String number) {

        // Each operation map supplies a key and a name, where the name is itself a map from
        // language to text.
        List<Map<String, Object>> operateList = EntityMetadataCache.getDataEntityOperate(number);

        List<ComboItem> items = new ArrayList<>(operateList.size());
        for (Map operate : operateList) {
            ComboItem item = new ComboItem();
            // 操作key
            item.setValue((String) operate.get("key"));
            Map name = (Map) operate.get("name");
            // 操作名称，当前语言无名称时取其他语言的名称，都没有时取操作key
            String namestr = String.valueOf(name.getOrDefault(Lang.get().toString(), name.values().stream().findFirst().orElse(operate.get("key"))));
            item.setCaption(new LocaleString(namestr));
            items.add(item);
        }

        return items;

    }

    /**
     * 查询同数据源下其他已启用订阅模板的订阅操作
     * @param datasourceId 数据源
     * @param billid 需排除的订阅模板id
     * @return 已订阅的操作
     */
    public static Set<String> getSubscribeOps(String datasourceId,long billid){
        Set<String> subScribeOps = new HashSet<>(); // 订阅的实体操作

        QFilter filter = new QFilter("datasource", QCP.equals,datasourceId).and("enable",QCP.equals, BaseEnableEnum.ENABLE.getValue());//筛选出同数据源
        // The given template is excluded only when EmptyUtil treats billid as non-empty, so a
        // template does not count its own operations.
        if(EmptyUtil.isNoEmpty(billid)){
            filter.and("id",QCP.not_equals,billid);
        }
        DynamicObjectCollection subscribes = QueryServiceHelper.query("fbd_subscribetpl", "subscribeop",new QFilter[]{filter} ,null);

        for (DynamicObject subscribe : subscribes) {// 循环订阅模版实体
            if(EmptyUtil.isEmpty(subscribe.getString("subscribeop"))){
                continue;
            }
            // subscribeop holds comma-separated operation keys. Empty fragments are dropped and
            // the set merges duplicates across templates, e.g. "save,,submit" and "submit,audit"
            // give save, submit and audit.
            subScribeOps.addAll(Arrays.stream(subscribe.getString("subscribeop").split(",")).filter(EmptyUtil::isNoEmpty).collect(Collectors.toSet()));

        }
        return subScribeOps;
    }

}
