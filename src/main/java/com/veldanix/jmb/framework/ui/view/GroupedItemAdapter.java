/*
 * Supplies an expandable list with group rows from a list of groups and child rows from a parallel
 * list of child lists, where children.get(i) holds the children of groups.get(i). Layout resource
 * ids are kept in two maps keyed by view type. getGroupView and getChildView inflate a layout only
 * when no recycled view is passed in, choosing it through getGroupType or getChildType, then hand
 * the view to the abstract bind methods that a subclass implements. Type counts come from the map
 * sizes, so a subclass with several layouts overrides the type methods to return keys of those
 * maps.
 */
package com.veldanix.jmb.framework.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.veldanix.jmb.framework.ui.display.ViewFinder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class GroupedItemAdapter<K, V> extends BaseExpandableListAdapter {
    protected Context context;
    private LayoutInflater inflater;

    /**
     * Maps view type to layout resource id. Each constructor fills these either with a single
     * layout stored under type 0 or by copying a caller's map with putAll, so later changes to the
     * caller's map do not reach the adapter.
     */
    private Map<Integer, Integer> groupLayouts = new HashMap<>();
    private Map<Integer, Integer> childLayouts = new HashMap<>();

    protected List<K> groups;
    /**
     * Indexed in step with groups: entry i is the child list of group i.
     */
    protected List<List<V>> children;

    public GroupedItemAdapter(Context context, List<K> groups, List<List<V>> children, int groupLayout, int childLayout) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.groups = groups;
        this.children = children;
        this.groupLayouts.put(defaultType, groupLayout);
        this.childLayouts.put(defaultType, childLayout);
    }

    public GroupedItemAdapter(Context context, List<K> groups, List<List<V>> children, int groupLayout, Map<Integer, Integer> childLayouts) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.groups = groups;
        this.children = children;
        this.groupLayouts.put(defaultType, groupLayout);
        this.childLayouts.putAll(childLayouts);
    }

    public GroupedItemAdapter(Context context, List<K> groups, List<List<V>> children, Map<Integer, Integer> groupLayouts, int childLayout) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.groups = groups;
        this.children = children;
        this.groupLayouts.putAll(groupLayouts);
        this.childLayouts.put(defaultType, childLayout);
    }

    public GroupedItemAdapter(Context context, List<K> groups, List<List<V>> children, Map<Integer, Integer> groupLayouts, Map<Integer, Integer> childLayouts) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.groups = groups;
        this.children = children;
        this.groupLayouts.putAll(groupLayouts);
        this.childLayouts.putAll(childLayouts);
    }

    /**
     * Only swaps the references; nothing here calls notifyDataSetChanged, so a redraw waits on the
     * caller doing so.
     */
    public void setData(List<K> groups, List<List<V>> children) {
        this.groups = groups;
        this.children = children;
    }

    public List<K> getGroups() {
        return groups;
    }

    public List<List<V>> getChildren() {
        return children;
    }

    @Override
    public int getGroupCount() {
        // A null group list counts as empty rather than failing.
        return groups != null ? groups.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when there is no child list or fewer child lists than the position needs; for
        // example, with 3 groups but 2 child lists, group 2 reports no children.
        return children != null && children.size() > groupPosition ? children.get(groupPosition).size() : 0;

    }

    @Override
    public K getGroup(int groupPosition) {
        // Unlike the count methods, this has no null or range check; positions are expected to
        // come from the counts above.
        return groups.get(groupPosition);
    }

    @Override
    public V getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The position itself serves as id, so child ids restart at 0 in each group and are unique
        // only within a group.
        return childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view is reused as is, so bindGroupView must set everything it shows. Only a
        // fresh view is inflated, with its layout looked up by type; a type missing from
        // groupLayouts yields null, and unboxing it throws NullPointerException.
        if (convertView == null) {
            int groupViewType = getGroupType(groupPosition);
            convertView = inflater.inflate(groupLayouts.get(groupViewType), null);
        }

        this.bindGroupView(groupPosition, isExpanded, convertView);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Same recycling as getGroupView, using getChildType and childLayouts.
        if (convertView == null) {
            int childViewType = getChildType(groupPosition, childPosition);
            convertView = inflater.inflate(childLayouts.get(childViewType), null);
        }

        this.bindChildView(groupPosition, childPosition, isLastChild, convertView);

        return convertView;
    }

    protected <T extends View> T findView(View view, int id) {
        return ViewFinder.findView(view, id);
    }

    /**
     * Type key under which the single-layout constructors store their layout; the default type
     * methods return it for every position.
     */
    private final int defaultType = 0;

    @Override
    public int getGroupType(int groupPosition) {
        return defaultType;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return defaultType;
    }

    @Override
    public int getGroupTypeCount() {
        // One type per map entry, so a map with keys 0 and 1 gives 2. Types returned by
        // getGroupType need to lie between 0 and this count minus 1.
        return groupLayouts.size();
    }

    @Override
    public int getChildTypeCount() {
        return childLayouts.size();
    }

    protected abstract void bindChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView);

    protected abstract void bindGroupView(int groupPosition, boolean isExpanded, View convertView);
}
