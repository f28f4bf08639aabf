/*
 * Plain holder of per-item attributes for a PageView, such as action, key, value, label and index;
 * position starts at -1 while the other numbers start at 0.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.FontPaint;

class ViewAttrs extends HtmlElement {

    final PageView page;

    public String action;// 动作

    public int state;

    public String key;

    public String value;

    public FontPaint style;

    public int x;

    public String tag;

    public String target;

    public String label;

    public String extra;

    public int index;

    public int position = -1;

    public ViewAttrs(PageView p_page) {
        super(p_page);

        page = p_page;
    }

}
