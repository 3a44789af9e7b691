/* Stand-in of the game API: a creative inventory tab: its title, icon and the items it lists, which the client builds from its generator. */
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component title;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator displayItems;
    private List<ItemStack> built = List.of();

    private CreativeModeTab(Component title, Supplier<ItemStack> icon, DisplayItemsGenerator displayItems) {
        this.title = title;
        this.icon = icon;
        this.displayItems = displayItems;
    }

    /** Runs the generator: its items become the tab's display items. */
    public void buildContents(ItemDisplayParameters params) {
        List<ItemStack> items = new ArrayList<>();
        displayItems.accept(params, items::add);
        built = items;
    }

    public Collection<ItemStack> getDisplayItems() {
        return built;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Component title = Component.literal("");
        private Supplier<ItemStack> icon = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItems = (params, out) -> {
        };

        public Builder title(Component title) {
            this.title = title;
            return this;
        }

        public Builder icon(Supplier<ItemStack> icon) {
            this.icon = icon;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator displayItems) {
            this.displayItems = displayItems;
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(title, icon, displayItems);
        }
    }

    /** Lists a tab's items into the output. */
    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters params, Output output);
    }

    /** What the tab is being filled for; the stand-in has nothing to say about it. */
    public record ItemDisplayParameters() {
    }

    public interface Output {
        void accept(ItemStack stack);

        default void accept(ItemLike item) {
            accept(new ItemStack(item));
        }
    }
}
