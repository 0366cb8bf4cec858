// Stand-in of the host business platform (kd.bos), written for this project: only what the module calls.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Entity metadata. The operations of an entity are declared by the caller, as the platform's metadata would. */
public class EntityMetadataCache {

    private static final Map<String, List<Map<String, Object>>> OPERATES = new HashMap<>();

    public static MainEntityType getDataEntityType(String entity) {
        return new MainEntityType(entity);
    }

    /** Each operation is a map with "key" and "name" (language to caption). */
    public static List<Map<String, Object>> getDataEntityOperate(String entity) {
        return OPERATES.getOrDefault(entity, Collections.emptyList());
    }

    /** Stand-in only: declares an operation of the entity. */
    public static void addDataEntityOperate(String entity, String key, Map<String, String> name) {
        Map<String, Object> operate = new HashMap<>();
        operate.put("key", key);
        operate.put("name", name);
        OPERATES.computeIfAbsent(entity, k -> new ArrayList<>()).add(operate);
    }
}
