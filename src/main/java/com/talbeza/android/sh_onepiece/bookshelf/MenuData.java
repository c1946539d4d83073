package com.talbeza.android.sh_onepiece.bookshelf;

/**
 * One entry of a {@link MenuView}: a title, a description and what a tap on it does.
 */
public class MenuData {

    /** Hears a tap on the entry. */
    public interface MenuItemClickListener {
        void onClick(MenuData data);
    }

    /** An action run for a menu entry; true when it is done with the menu. */
    public interface OnActionListener {
        boolean onAction();
    }

    private final String title;
    private final String description;
    private final MenuItemClickListener listener;

    public MenuData(String title, String description, MenuItemClickListener listener) {
        this.title = title;
        this.description = description;
        this.listener = listener;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public MenuItemClickListener getListener() {
        return listener;
    }
}
