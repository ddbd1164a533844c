// Stand-in for Minecraft (net.minecraft): the attributes of one entity.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> instances;

    public AttributeMap(AttributeSupplier supplier) {
        this.instances = supplier.createInstances();
    }

    /** The entity's instance of the attribute, or null when its type has none. */
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return instances.get(attribute);
    }

    public Collection<AttributeInstance> getInstances() {
        return instances.values();
    }
}
