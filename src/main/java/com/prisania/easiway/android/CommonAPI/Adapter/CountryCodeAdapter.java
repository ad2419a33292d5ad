package com.prisania.easiway.android.CommonAPI.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisania.easiway.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of SearchActivity's list. Each row is search_item_text, whose root calls the screen's
 * onClickItem and whose TextView btn shows the item.
 */
public class CountryCodeAdapter extends BaseAdapter {
    List<String> items = new ArrayList<String>();
    Context tContext;

    public CountryCodeAdapter(Context context) {
        tContext = context;
    }

    /**
     * Neither addItem nor clear notifies observers; callers call notifyDataSetChanged.
     */
    public void addItem(String item) {
        items.add(item);
    }

    public void clear() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(tContext).inflate(R.layout.search_item_text, viewGroup, false);
        }
        ((TextView) view.findViewById(R.id.btn)).setText(items.get(i));
        return view;
    }
}
