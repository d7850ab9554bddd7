/*
 * Stand-in for the platform's entity cache: the stand-in keeps no cache, so there is nothing to
 * remove.
 */
package kd.bos.orm.datamanager;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DataEntityCacheManager {

    public DataEntityCacheManager(DynamicObjectType type) {
    }

    public void removeByPrimaryKey(Object[] pks) {
    }
}
