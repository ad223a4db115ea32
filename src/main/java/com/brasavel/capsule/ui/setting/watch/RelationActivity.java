package com.brasavel.capsule.ui.setting.watch;

/**
 * The relation heads of the member lists: one head per relation 0..4, the same five as
 * {@link FollowMemberActivity#HEAD_ICONS}.
 */
public class RelationActivity {
    public static final int[] HEAD_ICONS = FollowMemberActivity.HEAD_ICONS;
}
