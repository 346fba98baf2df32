// Stand-in for Minecraft 1.21.1's ItemStack: an item with its data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) {
        this.item = item;
        this.count = item == Items.AIR ? 0 : 1;
    }

    public boolean isEmpty() { return item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    public <T> void set(DataComponentType<T> type, T value) { components.put(type, value); }

    public ItemEnchantments getEnchantments() {
        ItemEnchantments enchantments = get(DataComponents.ENCHANTMENTS);
        return enchantments == null ? ItemEnchantments.EMPTY : enchantments;
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        set(DataComponents.ENCHANTMENTS, getEnchantments().with(enchantment, level));
    }

    public ItemAttributeModifiers getAttributeModifiers() {
        ItemAttributeModifiers modifiers = get(DataComponents.ATTRIBUTE_MODIFIERS);
        return modifiers == null ? item.getDefaultAttributeModifiers() : modifiers;
    }

    public boolean isDamageableItem() { return !isEmpty() && item.getMaxDamage() > 0; }

    public int getDamageValue() {
        Integer damage = get(DataComponents.DAMAGE);
        return damage == null ? 0 : damage;
    }

    /** Adds damage; the stack breaks (empties) once the damage reaches the durability. */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (!isDamageableItem()) return;
        set(DataComponents.DAMAGE, getDamageValue() + amount);
        // Breaking empties the whole stack; vanilla shrinks it by one, runs its break callbacks,
        // lets Unbreaking cut the damage and skips creative players.
        if (getDamageValue() >= item.getMaxDamage()) count = 0;
    }

    @Override public String toString() { return count + " " + item; }
}
