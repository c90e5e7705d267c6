/*
 * An icon-font TextView that swaps its text resource to match its pressed, selected, focused and
 * enabled state. init applies the icon typeface and gravity, and turns each per-state XML
 * attribute into a single-state entry in stateList. Whenever the framework refreshes drawable
 * state, collectStates snapshots the four states and updateText picks a string. It first tries the
 * list given to setStateListText, where an entry needs all of its states, and then the XML
 * entries; the first match wins. If neither yields a resource, the text shown stays unchanged.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.s10.camera.for_.galaxy.s10.framework.R;
import com.s10.camera.for_.galaxy.s10.framework.common.util.IconFontManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 图标字体 View，根据当前控件状态选择对应的文字，不依赖于<code>StateListDrawable</code>
 * <p>
 * View 状态变化时，会根据<code>setStateListText</code>中的文字列表选择对应的文字。在视图状态变化时，可能会出现同时出现多个状态的情况，
 * 如已经点击的选项卡，即为<code>Pressed</code>和<code>Selected</code>。对于这种明显又多个状态符合的情况，由加入列表的顺序决定优先级
 * <p>
 * 在确定显示的文字时，优先使用由<code>setStateListText</code>指定的内容，若没有指定则使用 XML 属性中指定的文字
 */
@SuppressLint("AppCompatCustomView")
public class IconFontView extends TextView {
    /**
     * Entries built from XML attributes in init; each one holds exactly one state.
     */
    private final StateTextList stateList = new StateTextList();
    /**
     * After collectStates this holds exactly four entries, one from each pair such as
     * PRESSED/UNPRESSED.
     */
    private final List<StateEnum> states = new ArrayList<>();

    /**
     * The optional list from setStateListText, which takes precedence over stateList whenever it
     * finds a match.
     */
    @Nullable
    private StateTextList stateListText;

    public IconFontView(Context context) {
        super(context);
        init(context, null);
    }

    public IconFontView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public IconFontView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * 更新文字显示
     */
    private void updateText() {
        // The XML entries apply only when the explicit list is unset or finds nothing.
        if (applyStateListText()) {
            return;
        }

        int selectTextRes = 0;

        // XML entries are checked in insertion order and each carries one state, so only index 0
        // is read. For example, with pressed_text and selected_text both set and the view both
        // pressed and selected, whichever entry was added first is shown.
        for (StateTextList.StateText stateText : stateList.entries) {
            StateEnum state = stateText.getStates()[0];

            for (StateEnum currentState : states) {
                if (state == currentState) {
                    selectTextRes = stateText.getTextRes();
                    break;
                }
            }

            // Resource IDs are positive, so 0 means no match yet. An entry whose attribute held no
            // resource also gives 0, and the search moves on past it.
            if (selectTextRes > 0) {
                break;
            }
        }

        if (selectTextRes > 0) {
            setText(selectTextRes);
        }
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        setIncludeFontPadding(false);
        setTypeface(IconFontManager.getInstance(context).getTypeface());

        // Reads android:gravity on its own; when it is absent the icon is centered.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.gravity});
        setGravity(typedArray.getInt(0, Gravity.CENTER));
        typedArray.recycle();

        typedArray = context.obtainStyledAttributes(attrs, R.styleable.IconFontView);
        // Only attributes that are actually set are visited, in the order TypedArray reports them,
        // and that order fixes the fallback priority used in updateText.
        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            int attr = typedArray.getIndex(i);

            int textRes = typedArray.getResourceId(attr, 0);
            StateEnum state = null;

            if (attr == R.styleable.IconFontView_pressed_text) {
                state = StateEnum.PRESSED;
            }
            if (attr == R.styleable.IconFontView_unpressed_text) {
                state = StateEnum.UNPRESSED;
            }

            if (attr == R.styleable.IconFontView_selected_text) {
                state = StateEnum.SELECTED;
            }
            if (attr == R.styleable.IconFontView_unselected_text) {
                state = StateEnum.UNSELECTED;
            }

            if (attr == R.styleable.IconFontView_focused_text) {
                state = StateEnum.FOCUSED;
            }
            if (attr == R.styleable.IconFontView_unfocused_text) {
                state = StateEnum.UNFOCUSED;
            }

            if (attr == R.styleable.IconFontView_enabled_text) {
                state = StateEnum.ENABLED;
            }
            if (attr == R.styleable.IconFontView_disabled_text) {
                state = StateEnum.DISABLED;
            }

            // Attributes other than the eight state texts leave state null and add nothing.
            if (state != null) {
                stateList.addText(new StateEnum[]{state}, textRes);
            }
        }
        typedArray.recycle();
    }

    /**
     * 执行由<code>setStateListText</code>指定的文字切换
     *
     * @return 若没有效果（未设置、没有找到资源）则返回<code>false</code>
     */
    private boolean applyStateListText() {
        if (this.stateListText == null) {
            return false;
        }

        int selectTextRes = stateListText.findTextResId(this.states);

        if (selectTextRes > 0) {
            setText(selectTextRes);
            return true;
        }
        return false;
    }

    /**
     * 收集当前视图状态
     */
    private void collectStates() {
        // Cleared first so that repeated refreshes don't pile up stale states.
        states.clear();

        states.add(isPressed() ? StateEnum.PRESSED : StateEnum.UNPRESSED);
        states.add(isSelected() ? StateEnum.SELECTED : StateEnum.UNSELECTED);
        states.add(isFocused() ? StateEnum.FOCUSED : StateEnum.UNFOCUSED);
        states.add(isEnabled() ? StateEnum.ENABLED : StateEnum.DISABLED);
    }

    @Override
    public void refreshDrawableState() {
        // Runs on every drawable-state refresh, so changes to press, selection, focus and enabled
        // each re-evaluate the text.
        super.refreshDrawableState();

        collectStates();
        updateText();
    }

    /**
     * 设置状态文字表
     *
     * @param stateListText 文字列表
     */
    public void setStateListText(@Nullable StateTextList stateListText) {
        this.stateListText = stateListText;
        // Applies at once using the states last collected, and passing null falls back to the XML
        // entries. Before the first refresh, states is empty, so only an entry with no required
        // states can match.
        updateText();
    }

    /**
     * 视图状态枚举
     */
    public enum StateEnum {
        PRESSED,
        UNPRESSED,
        SELECTED,
        UNSELECTED,
        FOCUSED,
        UNFOCUSED,
        ENABLED,
        DISABLED
    }

    /**
     * 包含不同状态和对应的文字的列表
     */
    public static class StateTextList {
        /**
         * Order matters, because findTextResId returns the first entry that matches.
         */
        private final List<StateText> entries = new ArrayList<>();

        /**
         * 寻找符合当前状态的文字
         *
         * @param states 状态列表
         * @return 文字资源ID，若没有符合的则返回<code>0</code>
         */
        @StringRes
        private int findTextResId(@NonNull List<StateEnum> states) {
            for (StateText stateText : entries) {
                StateEnum[] requiredStates = stateText.getStates();
                // An entry with no states matches unconditionally. Placed last it acts as a
                // default; placed first it hides every later entry.
                if (requiredStates.length == 0) {
                    return stateText.textRes;
                }

                // An entry matches only if each of its required states appears in the current
                // list. For example, {PRESSED, SELECTED} against [PRESSED, UNSELECTED, ...] fails
                // on SELECTED, and the next entry is tried. Because the view reports one state
                // from each pair, requiring both PRESSED and UNPRESSED never matches.
                for (int i = 0; i < requiredStates.length; i++) {
                    StateEnum requiredState = requiredStates[i];

                    boolean match = false;
                    for (StateEnum currentState : states) {
                        if (requiredState == currentState) {
                            match = true;
                            break;
                        }
                    }

                    if (!match) {
                        break;
                    }

                    // Reaching the last required state means every earlier one matched.
                    if (i == requiredStates.length - 1) {
                        return stateText.getTextRes();
                    }
                }
            }

            return 0;
        }

        /**
         * 添加一个文字条目
         *
         * @param states  符合的状态列表。可以是复合状态，即要求所有指定的状态均满足
         * @param textRes 文字资源ID
         */
        public void addText(@NonNull StateEnum[] states, @StringRes int textRes) {
            // The array is stored as given, not copied, so later changes to it alter the entry.
            entries.add(new StateText(states, textRes));
        }

        private class StateText {
            @NonNull
            private StateEnum[] states;

            @StringRes
            private int textRes;

            private StateText(@NonNull StateEnum[] states, int textRes) {
                this.states = states;
                this.textRes = textRes;
            }

            @NonNull
            private StateEnum[] getStates() {
                return this.states;
            }

            private int getTextRes() {
                return this.textRes;
            }
        }
    }
}
