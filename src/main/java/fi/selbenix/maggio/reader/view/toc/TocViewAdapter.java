/*
 * Backs a list view of the table of contents from the adapter's own copy of the article list,
 * which setTocArticles replaces as a whole. Each row uses the platform's one-line layout and shows
 * the article's first page index, two spaces, then its title.
 */
package fi.selbenix.maggio.reader.view.toc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import fi.selbenix.maggio.reader.model.Article;

/**
 * The table of contents: one row per article, its title and first page number.
 */
public class TocViewAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final List<Article> mArticles = new ArrayList<>();

    public TocViewAdapter(LayoutInflater inflater) {
        mInflater = inflater;
    }

    public void setTocArticles(List<Article> articles) {
        // Copying into the adapter's list means later changes to the caller's list show only after
        // the next call; null leaves the table empty.
        mArticles.clear();
        if (articles != null) {
            mArticles.addAll(articles);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mArticles.size();
    }

    @Override
    public Object getItem(int position) {
        return mArticles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id is not stable across calls to setTocArticles.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only its text is reset below.
        View view = convertView != null ? convertView : mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        Article article = mArticles.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(article.getIndexOfFirstPage() + "  " + article.getTitle());
        return view;
    }
}
