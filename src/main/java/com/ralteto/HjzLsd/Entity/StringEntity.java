/*
 * Base for entities that supply a display title: each concrete subclass must implement fetchTitle.
 */
package com.ralteto.HjzLsd.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

public abstract class StringEntity extends AbstractBaseEntity {
    public abstract String fetchTitle();
}
