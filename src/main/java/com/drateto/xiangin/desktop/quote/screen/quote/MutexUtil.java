/*
 * Tracks which craft and spec choices are excluded by the current selections and shows this
 * through CSS style classes on the screen's nodes. init stores the root node and an exclusion map
 * keyed by source id. handle is then called with the newly chosen id and the previously chosen id,
 * and release drops the root, the map and the counts. handle undoes the old source's exclusions
 * before applying the new source's, and each exclusion's dest type picks one of four pairs of add
 * and remove methods. A per-target counter shared across calls keeps a target excluded until every
 * source that excludes it has been deselected.
 */
package com.drateto.xiangin.desktop.quote.screen.quote;

import com.drateto.xiangin.desktop.quote.model.goods.AbstractSpecValueBO;
import com.drateto.xiangin.desktop.quote.model.goods.CraftValueBO;
import com.drateto.xiangin.desktop.quote.model.goods.ExclusionVO;
import com.drateto.xiangin.desktop.quote.model.goods.SpecValueBO;
import com.drateto.ymf.util.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ChoiceBox;

class MutexUtil {
    /**
     * Number of currently selected sources that exclude each dest id. handleNew increments it, and
     * handleOld decrements it, clamped at zero.
     */
    private static final Map<String, Integer> MUTEX_COUNT = new HashMap<>();
    /**
     * Added to a whole craft row or spec node when that target itself is excluded. Unlike the
     * other class names it is package-visible.
     */
    static final String CLASS_MUTEX_COMPLETELY_UNAVAILABLE = "completely-unavailable";
    /**
     * Added when only some values of a craft or spec are excluded.
     */
    static final String CLASS_MUTEX_UNAVAILABLE = "unavailable";
    private static final String CLASS_QUOTE_ITEM_ACTIVE = "active";
    private static final String CLASS_QUOTE_SPEC_VALUE = "quote-spec-value";
    /**
     * Set by init and cleared by release; while this or mutexes is null, handle does nothing.
     */
    private static Parent parent;
    private static Map<String, List<ExclusionVO>> mutexes;

    static void init(Parent parent, Map<String, List<ExclusionVO>> mutexes) {
        MutexUtil.parent = parent;
        MutexUtil.mutexes = mutexes;

        // Counts left from an earlier map would keep targets excluded, so they are reset together
        // with the new map.
        clearCount();
    }

    private static void clearCount() {
        MUTEX_COUNT.clear();
    }

    static void release() {
        MutexUtil.parent = null;
        MutexUtil.mutexes = null;

        clearCount();
    }

    static void handle(String srcId, String oldSrcId) {
        // Calls made before init or after release are no-ops.
        if (parent == null || mutexes == null) {
            return;
        }

        // The old source is undone first. If old and new both exclude the same target, its count
        // drops to zero, its styling is removed, and the new source then adds it back with count
        // one.
        if (Tools.string.isNotEmpty(oldSrcId)) {
            handleOld(parent, mutexes, oldSrcId);
        }
        if (Tools.string.isNotEmpty(srcId)) {
            handleNew(parent, mutexes, srcId);
        }
    }


    /**
     * 互斥选中计数增减
     *
     * @param mutex 互斥
     * @param diff  +1,-1
     */
    private static void calcMutexCount(ExclusionVO mutex, int diff) {
        // A dest id not seen yet counts as 0. For example, if sources A and B both exclude X,
        // selecting A then B gives counts 1 and 2. Deselecting A gives 1, so X stays excluded;
        // deselecting B gives 0, and X is restored.
        Integer count = Tools.number.nullIf(MUTEX_COUNT.get(mutex.getDestId()), 0);
        // Clamping at zero stops a deselection with no matching earlier selection from leaving a
        // negative count, which would delay a later restore.
        int newCount = Math.max(0, count + diff);

        MUTEX_COUNT.put(mutex.getDestId(), newCount);
    }

    /**
     * 处理旧选中项的互斥
     *
     * @param parent 父元素
     */
    private static void handleOld(Parent parent, Map<String, List<ExclusionVO>> mutexes, String oldSrcId) {
        List<ExclusionVO> exclusions = mutexes.get(oldSrcId);
        if (Tools.collection.isEmpty(exclusions)) {
            return;
        }

        exclusions.forEach(mutex -> {
            calcMutexCount(mutex, -1);
            // The count was just written by calcMutexCount, so get never returns null here and the
            // unboxing is defined.
            if (MUTEX_COUNT.get(mutex.getDestId()) != 0) { //只有所有的互斥源都被取消互斥了才恢复
                return;
            }
            // Dest types other than the four cases are still counted but change no node.
            switch (mutex.getDestType()) {
                case "1": //取消工艺互斥
                    removeCraftMutex(parent, mutex);
                    break;
                case "2": //取消工艺选项互斥
                    removeCraftValueMutex(parent, mutex);
                    break;
                case "3": //取消规格互斥
                    removeSpecMutex(parent, mutex);
                    break;
                case "4": //取消规格选项互斥
                    removeSpecValueMutex(parent, mutex);
                    break;
            }
        });
    }

    /**
     * 处理新选中项的互斥
     */
    private static void handleNew(Parent parent, Map<String, List<ExclusionVO>> mutexes, String srcId) {
        List<ExclusionVO> exclusions = mutexes.get(srcId);
        if (Tools.collection.isEmpty(exclusions)) {
            return;
        }

        exclusions.forEach(mutex -> {
            // Styling is applied on every increment, not only the first. The handlers check
            // contains before adding, so repeating them adds no duplicate classes.
            calcMutexCount(mutex, +1);
            switch (mutex.getDestType()) {
                case "1": //工艺互斥
                    handleCraftMutex(parent, mutex);
                    break;
                case "2": //工艺选项互斥
                    handleCraftValueMutex(parent, mutex);
                    break;
                case "3": //规格互斥
                    handleSpecMutex(parent, mutex);
                    break;
                case "4": //规格选项互斥
                    handleSpecValueMutex(parent, mutex);
                    break;
            }
        });
    }

    /**
     * 工艺互斥处理
     */
    private static void handleCraftMutex(Parent parent, ExclusionVO mutex) {
        // A class selector is used, so every node tagged with this craft id is affected, not just
        // the first.
        Set<Node> nodes = parent.lookupAll(".craft_item_" + mutex.getDestId());
        nodes.forEach(node -> {
            ObservableList<String> styleClass = node.getStyleClass();
            if (!styleClass.contains(CLASS_MUTEX_COMPLETELY_UNAVAILABLE)) {
                styleClass.add(CLASS_MUTEX_COMPLETELY_UNAVAILABLE);
            }
            // An excluded craft loses its active marker, and removeCraftMutex does not put it
            // back.
            if (styleClass.contains(CLASS_QUOTE_ITEM_ACTIVE)) {
                styleClass.remove(CLASS_QUOTE_ITEM_ACTIVE);
            }
        });
    }

    private static void removeCraftMutex(Parent parent, ExclusionVO mutex) {
        Set<Node> nodes = parent.lookupAll(".craft_item_" + mutex.getDestId());
        nodes.forEach(node -> node.getStyleClass().remove(CLASS_MUTEX_COMPLETELY_UNAVAILABLE));
    }

    /**
     * 工艺选项互斥处理
     */
    private static void handleCraftValueMutex(Parent parent, ExclusionVO mutex) {
        // The first five characters of a value id are used as the id of its craft. A dest id
        // shorter than five characters makes substring throw.
        String craftId = mutex.getDestId().substring(0, 5);
        Set<Node> nodes = parent.lookupAll(".craft_item_" + craftId);
        nodes.forEach(node -> {
            // The craft_item_ node is the row around the value box.
            Node valueNode = node.lookup(".quote-craft-value");
            if (!(valueNode instanceof ChoiceBox)) {
                return;
            }
            //noinspection unchecked
            ChoiceBox<CraftValueBO> choiceBox = (ChoiceBox) valueNode;
            ObservableList<CraftValueBO> items = choiceBox.getItems();

            // removeCraftValueMutex later reads this mutexed flag to decide whether the row may
            // lose its unavailable class.
            items.stream()
                    .filter(item -> mutex.getDestId().equals(item.getId()))
                    .forEach(item -> item.setMutexed(true));

            ObservableList<String> styleClass = node.getStyleClass();
            if (!styleClass.contains(CLASS_MUTEX_UNAVAILABLE)) {
                styleClass.add(CLASS_MUTEX_UNAVAILABLE);
            }

            // The row loses active only when its selected value is the excluded one; if another
            // value of the same craft is selected, the row keeps it.
            if (styleClass.contains(CLASS_QUOTE_ITEM_ACTIVE)) {
                CraftValueBO currentValue = choiceBox.getValue();
                if (mutex.getDestId().equals(currentValue.getId())) {
                    styleClass.remove(CLASS_QUOTE_ITEM_ACTIVE);
                }
            }
        });
    }

    private static void removeCraftValueMutex(Parent parent, ExclusionVO mutex) {
        String craftId = mutex.getDestId().substring(0, 5);
        Set<Node> nodes = parent.lookupAll(".craft_item_" + craftId);
        nodes.forEach(node -> {
            // The craft_item_ node is the row around the value box.
            Node valueNode = node.lookup(".quote-craft-value");
            if (!(valueNode instanceof ChoiceBox)) {
                return;
            }
            //noinspection unchecked
            ChoiceBox<CraftValueBO> choiceBox = (ChoiceBox) valueNode;
            ObservableList<CraftValueBO> items = choiceBox.getItems();

            items.stream().filter(item -> mutex.getDestId().equals(item.getId())).forEach(item -> item.setMutexed(false));

            // Another source may still exclude a different value of this craft, so the row keeps
            // unavailable until no value is flagged.
            if (items.stream().noneMatch(AbstractSpecValueBO::isMutexed)) { //没有互斥就恢复这个工艺
                ObservableList<String> styleClass = node.getStyleClass();
                styleClass.remove(CLASS_MUTEX_UNAVAILABLE);
            }
        });
    }

    /**
     * 规格互斥处理
     */
    private static void handleSpecMutex(Parent parent, ExclusionVO mutex) {
        // Specs are looked up by id, so only the first match is styled, and a missing node is
        // skipped.
        Node node = parent.lookup("#spec_" + mutex.getDestId());
        if (node == null) {
            return;
        }

        ObservableList<String> styleClass = node.getStyleClass();
        if (!styleClass.contains(CLASS_MUTEX_COMPLETELY_UNAVAILABLE)) {
            styleClass.add(CLASS_MUTEX_COMPLETELY_UNAVAILABLE);
        }
        if (styleClass.contains(CLASS_QUOTE_ITEM_ACTIVE)) {
            styleClass.remove(CLASS_QUOTE_ITEM_ACTIVE);
        }
    }

    private static void removeSpecMutex(Parent parent, ExclusionVO mutex) {
        Node node = parent.lookup("#spec_" + mutex.getDestId());
        if (node == null) {
            return;
        }

        ObservableList<String> styleClass = node.getStyleClass();
        styleClass.remove(CLASS_MUTEX_COMPLETELY_UNAVAILABLE);
    }

    /**
     * 规格选项互斥处理
     */
    private static void handleSpecValueMutex(Parent parent, ExclusionVO mutex) {
        // The same five-character prefix rule as for craft values gives the spec id.
        String specId = mutex.getDestId().substring(0, 5);
        Node node = parent.lookup("#spec_" + specId);
        if (node == null) {
            return;
        }

        // A spec shows its values either in a ChoiceBox, handled like craft values, or as separate
        // tile nodes, handled in the else branch.
        ChoiceBox<SpecValueBO> choiceBox = findSpecChoiceBox(node);
        if (choiceBox != null) {
            ObservableList<SpecValueBO> items = choiceBox.getItems();

            items.stream()
                    .filter(item -> mutex.getDestId().equals(item.getId()))
                    .forEach(item -> item.setMutexed(true));

            ObservableList<String> styleClass = choiceBox.getStyleClass();
            if (!styleClass.contains(CLASS_MUTEX_UNAVAILABLE)) { //设置互斥标记
                styleClass.add(CLASS_MUTEX_UNAVAILABLE);
            }

            if (styleClass.contains(CLASS_QUOTE_ITEM_ACTIVE)) {
                SpecValueBO currentValue = choiceBox.getValue();
                if (mutex.getDestId().equals(currentValue.getId())) {//如果选中的规格是互斥项，则取消选中状态
                    styleClass.remove(CLASS_QUOTE_ITEM_ACTIVE);
                }
            }
        } else {
            // In the tile form, each tile whose user data is the excluded SpecValueBO is marked on
            // its own, so no mutexed flag or all-free check is used.
            Set<Node> valueNodes = node.lookupAll("." + CLASS_QUOTE_SPEC_VALUE);
            valueNodes.stream()
                    .filter(valueNode -> isMutexedSpecTileNode(valueNode, mutex.getDestId()))
                    .forEach(valueNode -> {
                        ObservableList<String> valueStyleClass = valueNode.getStyleClass();
                        if (!valueStyleClass.contains(CLASS_MUTEX_UNAVAILABLE)) {
                            valueStyleClass.add(CLASS_MUTEX_UNAVAILABLE);
                        }
                        valueStyleClass.remove(CLASS_QUOTE_ITEM_ACTIVE);
                    });
        }
    }

    private static void removeSpecValueMutex(Parent parent, ExclusionVO mutex) {
        String specId = mutex.getDestId().substring(0, 5);
        Node node = parent.lookup("#spec_" + specId);
        if (node == null) {
            return;
        }

        ChoiceBox<SpecValueBO> choiceBox = findSpecChoiceBox(node);
        if (choiceBox != null) {
            ObservableList<SpecValueBO> items = choiceBox.getItems();

            items.stream().filter(item -> mutex.getDestId().equals(item.getId())).forEach(item -> item.setMutexed(false));

            // Only the choice box's class is restored here, and only once no value in it is still
            // mutexed.
            if (items.stream().noneMatch(AbstractSpecValueBO::isMutexed)) { //没有互斥就恢复这个规格
                choiceBox.getStyleClass().remove(CLASS_MUTEX_UNAVAILABLE);
            }
        } else {
            Set<Node> valueNodes = node.lookupAll("." + CLASS_QUOTE_SPEC_VALUE);
            valueNodes.stream().filter(valueNode -> isMutexedSpecTileNode(valueNode, mutex.getDestId()))
                    .forEach(valueNode -> valueNode.getStyleClass().remove(CLASS_MUTEX_UNAVAILABLE));
        }
    }

    /**
     * Returns the node itself if it is a ChoiceBox, otherwise the first match of the ChoiceBox
     * type selector, otherwise null. A null result sends callers to the tile branch.
     */
    private static ChoiceBox<SpecValueBO> findSpecChoiceBox(Node node) {
        if (node instanceof ChoiceBox) {
            //noinspection unchecked
            return (ChoiceBox<SpecValueBO>) node;
        }

        Node choiceBoxNode = node.lookup("ChoiceBox");
        if (choiceBoxNode != null) {
            //noinspection unchecked
            return (ChoiceBox<SpecValueBO>) choiceBoxNode;
        }

        return null;
    }

    /**
     * A tile whose user data is not a SpecValueBO never matches.
     */
    private static boolean isMutexedSpecTileNode(Node valueNode, String mutexDestId) {
        Object userData = valueNode.getUserData();
        if (userData instanceof SpecValueBO) {
            SpecValueBO specValue = (SpecValueBO) userData;
            return mutexDestId.equals(specValue.getId());
        }
        return false;
    }

}
