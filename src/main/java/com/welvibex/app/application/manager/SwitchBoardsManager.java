/*
 * Keeps per-project switchboard layouts in persistent storage and works out their module and price
 * totals from a quotation dictionary. A SwitchBoards tree holds switchboards keyed by id, each
 * holding categories, each holding items that point at a quotation device or BOM reference. The
 * mutating helpers change the tree in memory only, and callers persist it with saveSwitchBoards.
 * updateStats fills stats upward from the items. The sum methods flatten the tree into
 * per-reference counts, which the generate methods wrap in DataEntry lists with each section's
 * items followed by its header.
 */
package com.welvibex.app.application.manager;

import com.welvibex.app.SchneiderConstants;
import com.welvibex.app.bean.Quotation;
import com.welvibex.app.bean.QuotationBom;
import com.welvibex.app.bean.QuotationBomReference;
import com.welvibex.app.bean.QuotationDevice;
import com.welvibex.app.bean.QuotationItem;
import com.welvibex.app.bean.SumItem;
import com.welvibex.app.bean.SumOverviewItem;
import com.welvibex.app.bean.SwitchBoard;
import com.welvibex.app.bean.SwitchBoardCategory;
import com.welvibex.app.bean.SwitchBoardItem;
import com.welvibex.app.bean.SwitchBoards;
import com.welvibex.app.util.CommonUtils;
import com.welvibex.core.application.BaseManager;
import com.welvibex.core.application.manager.PersistentContentManager;
import com.welvibex.core.bean.DataEntry;
import com.welvibex.core.bean.DataState;
import com.welvibex.core.util.ParseUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SwitchBoardsManager extends BaseManager {
  private static final SwitchBoardsManager DEFAULT = new SwitchBoardsManager();

  public static SwitchBoardsManager getDefault() {
    return DEFAULT;
  }

  public void onProjectDeleted(int project) {
    // Uses the same key as getSwitchBoards and saveSwitchBoards, so the project's whole stored
    // layout is removed.
    PersistentContentManager.getDefault().delete(generatePersistentContentId(project));
  }

  public SwitchBoards getSwitchBoards(int project) {
    boolean needSave = false;

    PersistentContentManager manager = PersistentContentManager.getDefault();
    String id = generatePersistentContentId(project);

    SwitchBoards switchBoards = manager.loadQuietly(id, SwitchBoards.class);

    if (switchBoards == null) {
      needSave = true;
      switchBoards = new SwitchBoards(project);
    }

    // A missing record gets a fresh container, and a container with no switchboards gets one named
    // by allocateSwitchBoardName (SWB1 when empty). Either case is saved at once, so the next load
    // finds it.
    if (switchBoards.children.isEmpty()) {
      needSave = true;
      createSwitchBoard(switchBoards);
    }

    if (needSave) {
      manager.saveQuietly(id, switchBoards);
    }

    return switchBoards;
  }

  public void saveSwitchBoards(SwitchBoards switchBoards) {
    if (switchBoards != null) {
      PersistentContentManager.getDefault().saveQuietly(generatePersistentContentId(switchBoards.project), switchBoards);
    }
  }

  /**
   * Takes the largest number among names that are exactly SWB followed by digits and returns the
   * next one, ignoring other names. For example, SWB1, SWB3 and Main give SWB4, and no match gives
   * SWB1. Gaps are not refilled.
   */
  public static String allocateSwitchBoardName(SwitchBoards switchBoards) {
    int index = 0;

    if (!switchBoards.children.isEmpty()) {
      Pattern pattern = Pattern.compile("SWB(\\d+)");

      for (SwitchBoard switchBoard : switchBoards.children.values()) {
        Matcher matcher = pattern.matcher(switchBoard.name);

        if (matcher.matches()) {
          index = Math.max(index, ParseUtils.parseInt(matcher.group(1)));
        }
      }
    }

    return String.format("SWB%1$d", index + 1);
  }

  /**
   * Ids come from a counter stored in the container, so a deleted switchboard's id is not handed
   * out again while currentId is kept.
   */
  public static int allocateSwitchBoardId(SwitchBoards switchBoards) {
    switchBoards.currentId++;
    return switchBoards.currentId;
  }

  public static SwitchBoard createSwitchBoard(SwitchBoards switchBoards) {
    return createSwitchBoard(switchBoards, allocateSwitchBoardName(switchBoards));
  }

  public static SwitchBoard createSwitchBoard(SwitchBoards switchBoards, String name) {
    SwitchBoard switchBoard = new SwitchBoard(allocateSwitchBoardId(switchBoards));
    switchBoard.name = name;
    // children is keyed by switchboard id, which is the key deleteSwitchBoard(int) looks up.
    switchBoards.children.put(switchBoard.id, switchBoard);

    return switchBoard;
  }

  public static boolean deleteSwitchBoard(SwitchBoards switchBoards, SwitchBoard sb) {
    return deleteSwitchBoard(switchBoards, sb.id);
  }

  public static boolean deleteSwitchBoard(SwitchBoards switchBoards, int sbid) {
    if (switchBoards.children.containsKey(sbid)) {
      switchBoards.children.remove(sbid);

      return true;
    }

    return false;
  }

  public static boolean renameSwitchBoard(SwitchBoard sb, String name) {
    // The boolean reports whether the name actually changed; a name that CommonUtils.isSame
    // matches leaves it untouched.
    if (!CommonUtils.isSame(sb.name, name)) {
      sb.name = name;
      return true;
    } else {
      return false;
    }
  }

  public static boolean emptySwitchBoard(SwitchBoard sb) {
    if (!sb.children.isEmpty()) {
      sb.children.clear();
      return true;
    }
    return false;
  }

  /**
   * Merges each category of src into dest with a null dictionary, so no stats work happens per
   * item. When dict is given, dest's stats are then rebuilt once, recursively. Stats of the
   * container above dest are not touched.
   */
  public static void addSwitchBoard(SwitchBoard dest, SwitchBoard src, Quotation dict) {
    for (SwitchBoardCategory child : src.children.values()) {
      addSwitchBoardCategory(dest, child, null);
    }

    if (dict != null) {
      updateStats(dest, dict, true);
    }
  }


  public static void addSwitchBoardCategory(SwitchBoard dest, SwitchBoardCategory src, Quotation dict) {
    for (SwitchBoardItem child : src.children.values()) {
      addSwitchBoardItem(dest, child, null);
    }

    if (dict != null) {
      // Only the category stored under src.id is recomputed; other categories of dest keep their
      // stats.
      SwitchBoardCategory category = dest.children.get(src.id);
      if (category != null) {
        updateStats(category, dict, true);
      }
    }
  }

  public static void addSwitchBoardItem(SwitchBoard dest, SwitchBoardItem src, Quotation dict) {
    // Categories are created on demand and keyed by the item's category value, and items are keyed
    // by source id. Adding the same source twice therefore merges into one item, so counts 2 and 3
    // become 5.
    SwitchBoardCategory category = dest.children.get(src.category);
    if (category == null) {
      category = new SwitchBoardCategory(src.category);
      dest.children.put(src.category, category);
    }

    String id = src.source.getId();
    SwitchBoardItem item = category.children.get(id);
    if (item == null) {
      item = new SwitchBoardItem(id, src.category);
      category.children.put(id, item);
    }

    // The incoming source replaces the stored one, so later stats use src's device or reference
    // data.
    item.source = src.source;
    item.count += src.count;

    if (dict != null) {
      // The item is recomputed, and then the category is re-summed non-recursively from its items'
      // current stats. The owning switchboard's stats are left to the caller.
      updateStats(item, dict);
      updateStats(category, dict, false);
    }
  }

  public static void updateStats(SwitchBoards container, Quotation dict, boolean recursive) {
    container.stats.reset();

    // Always recurses into each switchboard and passes recursive on, so this level is rebuilt from
    // whatever the lower levels then hold.
    for (SwitchBoard child : container.children.values()) {
      updateStats(child, dict, recursive);

      container.stats.module += child.stats.module;
      container.stats.price += child.stats.price;
    }
  }

  public static void updateStats(SwitchBoard container, Quotation dict, boolean recursive) {
    container.stats.reset();

    for (SwitchBoardCategory child : container.children.values()) {
      // With recursive false, the categories' existing stats are only summed; for example,
      // categories at 4 and 6 modules give 10.
      if (recursive) {
        updateStats(child, dict, true);
      }

      container.stats.module += child.stats.module;
      container.stats.price += child.stats.price;
    }
  }

  public static void updateStats(SwitchBoardCategory container, Quotation dict, boolean recursive) {
    container.stats.reset();

    for (SwitchBoardItem child : container.children.values()) {
      if (recursive) {
        updateStats(child, dict);
      }

      container.stats.module += child.stats.module;
      container.stats.price += child.stats.price;
    }
  }

  /**
   * A device sets module = count * device.module. Its price is count times the sum of quantity *
   * reference price over its BOM children. For example, count 2 with BOMs of 3×10.0 and 1×4.0 gives
   * 68.0. A BOM reference sets only price, and other types keep the reset values.
   */
  public static void updateStats(SwitchBoardItem item, Quotation dict) {
    item.stats.reset();

    switch (item.source.getType()) {
      case QuotationItem.TYPE_DEVICE: {
        QuotationDevice device = (QuotationDevice) item.source;
        item.stats.module = item.count * device.module;

        if (dict != null) {
          double price = 0;

          for (QuotationItem bomItem : device.children) {
            if (bomItem.getType() == QuotationItem.TYPE_BOM) {
              QuotationBom bom = (QuotationBom) bomItem;

              QuotationBomReference reference = dict.dictionary.get(bom.reference);
              if (reference != null) {
                price += bom.quantity * reference.price;
              }
            }
          }

          item.stats.price = item.count * price;
        }

        break;
      }

      // Priced without the dictionary, so a count of 3 at price 2.5 gives 7.5 even when dict is
      // null.
      case QuotationItem.TYPE_BOM_REFERENCE: {
        QuotationBomReference reference = (QuotationBomReference) item.source;
        item.stats.price = item.count * reference.price;
        break;
      }
    }
  }

  /**
   * Builds a single section (state 0 of 1) with one SumOverviewItem per switchboard in map order,
   * then appends the section header after the items. dataIndex gives each item's position and
   * dataCount the total.
   */
  public static List<DataEntry<SwitchBoards, SumOverviewItem>> generateSumOverview(SwitchBoards container) {
    List<DataEntry<SwitchBoards, SumOverviewItem>> result = new ArrayList<>();

    if (container != null) {
      DataEntry.Factory<SwitchBoards, SumOverviewItem> factory = new DataEntry.Factory<>();
      factory.section = container;
      factory.dataSectionState = new DataState(0, 1);
      factory.dataIndex = 0;
      factory.dataCount = container.children.size();

      for (SwitchBoard switchBoard : container.children.values()) {
        result.add(factory.newItem(new SumOverviewItem(switchBoard)));

        factory.dataIndex++;
      }

      result.add(factory.newHeader());
    }

    return result;
  }

  /**
   * Pools all switchboards into one map keyed by reference id, so a reference used in two
   * switchboards appears once with its counts added. LinkedHashMap keeps the order in which
   * references were first seen.
   */
  public static List<DataEntry<SwitchBoards, SumItem>> generateSumTotal(SwitchBoards container, Quotation dict) {
    List<DataEntry<SwitchBoards, SumItem>> result = new ArrayList<>();

    if (container != null) {
      DataEntry.Factory<SwitchBoards, SumItem> factory = new DataEntry.Factory<>();

      Map<String, SumItem> sumItems = new LinkedHashMap<>();
      for (SwitchBoard child : container.children.values()) {
        sum(child, dict, sumItems);
      }

      factory.section = container;
      factory.dataSectionState = new DataState(0, 1);
      factory.dataIndex = 0;
      factory.dataCount = sumItems.size();

      for (SumItem item : sumItems.values()) {
        result.add(factory.newItem(item));

        factory.dataIndex++;
      }

      result.add(factory.newHeader());
    }

    return result;
  }

  /**
   * Produces one section per switchboard, each with its own sum map, so the same reference can
   * appear once in each section. DataState carries the section's position, for example index 1 of
   * 3 for the second switchboard.
   */
  public static List<DataEntry<SwitchBoard, SumItem>> generateSum(SwitchBoards container, Quotation dict) {
    List<DataEntry<SwitchBoard, SumItem>> result = new ArrayList<>();

    if (container != null) {
      DataEntry.Factory<SwitchBoard, SumItem> factory = new DataEntry.Factory<>();
      int index = 0;
      int count = container.children.size();

      for (SwitchBoard child : container.children.values()) {
        Map<String, SumItem> sumItems = new LinkedHashMap<>();
        sum(child, dict, sumItems);

        factory.section = child;
        factory.dataSectionState = new DataState(index, count);
        factory.dataIndex = 0;
        factory.dataCount = sumItems.size();

        for (SumItem item : sumItems.values()) {
          result.add(factory.newItem(item));

          factory.dataIndex++;
        }

        result.add(factory.newHeader());

        index++;
      }
    }

    return result;
  }

  public static void sum(SwitchBoard container, Quotation dict, Map<String, SumItem> target) {
    for (SwitchBoardCategory child : container.children.values()) {
      sum(child, dict, target);
    }
  }

  public static void sum(SwitchBoardCategory container, Quotation dict, Map<String, SumItem> target) {
    for (SwitchBoardItem child : container.children.values()) {
      sum(child, dict, target);
    }
  }

  public static void sum(SwitchBoardItem container, Quotation dict, Map<String, SumItem> target) {
    // A device adds its count times each BOM quantity to the referenced entry, so count 2 with a
    // BOM quantity of 3 adds 6. BOMs whose reference is missing from the dictionary are skipped.
    // With no dict, devices add nothing, while direct BOM reference items still add their own
    // count.
    switch (container.source.getType()) {
      case QuotationItem.TYPE_DEVICE: {
        QuotationDevice device = (QuotationDevice) container.source;

        if (dict != null) {
          for (QuotationItem bomItem : device.children) {
            if (bomItem.getType() == QuotationItem.TYPE_BOM) {
              QuotationBom bom = (QuotationBom) bomItem;

              QuotationBomReference reference = dict.dictionary.get(bom.reference);
              if (reference != null) {
                sum(reference, container.count * bom.quantity, target);
              }
            }
          }
        }

        break;
      }

      case QuotationItem.TYPE_BOM_REFERENCE: {
        QuotationBomReference reference = (QuotationBomReference) container.source;
        sum(reference, container.count, target);
        break;
      }
    }
  }

  public static void sum(QuotationBomReference ref, int num, Map<String, SumItem> target) {
    // Creates the SumItem the first time a reference id is seen and adds num to it on every call.
    SumItem sumItem = target.get(ref.id);
    if (sumItem == null) {
      sumItem = new SumItem(ref);
      target.put(ref.id, sumItem);
    }

    sumItem.count += num;
  }

  private static String generatePersistentContentId(int project) {
    // The project number is formatted into a shared key pattern, giving one stored record per
    // project.
    return String.format(SchneiderConstants.CONTENT_SWITCH_BOARDS_FORMAT, project);
  }
}
