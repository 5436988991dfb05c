/*
 * Describes one popup menu entry: an id, an int shown as the icon, a label, and a Consumer that
 * receives the message the menu was opened for. The bean's constructor is private, so instances
 * come only from MenuPopupBeanBuilder. The builder copies its four values into a fresh bean on
 * each build call, and the setters can still change a bean afterwards.
 */
package com.garronix.im.btalk.view.menupopup;

import com.garronix.im.base.module.IMMessage;

import io.reactivex.functions.Consumer;

public class MenuPopupBean {

    private int id;
    /**
     * The adapter passes this to the icon view's setText(int).
     */
    private int iconText;
    private String text;
    /**
     * Run by MenuPopupWindow with the message when this entry is tapped; it is null if the builder
     * never set it.
     */
    private Consumer<IMMessage> mConsumer;

    private MenuPopupBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIconText() {
        return iconText;
    }

    public void setIconText(int iconText) {
        this.iconText = iconText;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Consumer<IMMessage> getConsumer() {
        return mConsumer;
    }

    public void setConsumer(Consumer<IMMessage> consumer) {
        this.mConsumer = consumer;
    }

    public static final class MenuPopupBeanBuilder {
        private int id;
        private int iconText;
        private String text;
        private Consumer<IMMessage> mConsumer;

        private MenuPopupBeanBuilder() {
        }

        /**
         * Starting point for building; any field left unset stays 0 or null.
         */
        public static MenuPopupBeanBuilder aMenuPopupBean() {
            return new MenuPopupBeanBuilder();
        }

        public MenuPopupBeanBuilder withId(int id) {
            this.id = id;
            return this;
        }

        public MenuPopupBeanBuilder withIconText(int iconText) {
            this.iconText = iconText;
            return this;
        }

        public MenuPopupBeanBuilder withText(String text) {
            this.text = text;
            return this;
        }

        public MenuPopupBeanBuilder withMConsumer(Consumer<IMMessage> mConsumer) {
            this.mConsumer = mConsumer;
            return this;
        }

        /**
         * Each call returns a new bean, so one builder can produce several entries that share the
         * values set so far.
         */
        public MenuPopupBean build() {
            MenuPopupBean menuPopupBean = new MenuPopupBean();
            menuPopupBean.mConsumer = this.mConsumer;
            menuPopupBean.iconText = this.iconText;
            menuPopupBean.id = this.id;
            menuPopupBean.text = this.text;
            return menuPopupBean;
        }
    }
}
