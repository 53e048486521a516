// Stand-in for com.commonsware.cwac.merge.MergeAdapter (CommonsWare cwac-merge), which no
// registry serves: one list made of the rows of its pieces in the order they were added. A piece
// is an adapter, or a single view (one row, not enabled, returned as its own item, with a view
// type of its own). Positions, items, ids, views, enabled state and view types are passed to the
// piece that owns the row; a change in any added adapter is a change of the whole list. Sections
// are those of the pieces that are SectionIndexers.
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter implements SectionIndexer {

    private final List<ListAdapter> pieces = new ArrayList<ListAdapter>();

    private final DataSetObserver cascade = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public MergeAdapter() {
    }

    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        adapter.registerDataSetObserver(cascade);
    }

    /**
     * A view added here always becomes a row that is not enabled; the library's MergeAdapter also
     * has addView(View, boolean), which lets an added view be enabled, and this stub has no such
     * method.
     */
    public void addView(View view) {
        pieces.add(new ViewPiece(view));
    }

    /** The piece (an added adapter, or the holder of an added view) that owns the row; null past the end. */
    public ListAdapter getAdapter(int position) {
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece;
            }
            position -= size;
        }
        return null;
    }

    @Override
    public int getCount() {
        int total = 0;
        for (ListAdapter piece : pieces) {
            total += piece.getCount();
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece.getItem(position);
            }
            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece.getItemId(position);
            }
            position -= size;
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece.getView(position, convertView, parent);
            }
            position -= size;
        }
        return null;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece.isEnabled(position);
            }
            position -= size;
        }
        return false;
    }

    @Override
    public int getViewTypeCount() {
        int total = 0;
        for (ListAdapter piece : pieces) {
            total += Math.max(1, piece.getViewTypeCount());
        }
        return Math.max(1, total);
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = 0;
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                int type = piece.getItemViewType(position);
                return type < 0 ? type : typeOffset + type;
            }
            position -= size;
            typeOffset += Math.max(1, piece.getViewTypeCount());
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public Object[] getSections() {
        List<Object> sections = new ArrayList<Object>();
        for (ListAdapter piece : pieces) {
            if (piece instanceof SectionIndexer) {
                Object[] own = ((SectionIndexer) piece).getSections();
                if (own != null) {
                    for (Object section : own) {
                        sections.add(section);
                    }
                }
            }
        }
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int section) {
        int rowOffset = 0;
        for (ListAdapter piece : pieces) {
            if (piece instanceof SectionIndexer) {
                Object[] own = ((SectionIndexer) piece).getSections();
                int count = own == null ? 0 : own.length;
                if (section < count) {
                    return rowOffset + ((SectionIndexer) piece).getPositionForSection(section);
                }
                section -= count;
            }
            rowOffset += piece.getCount();
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        int sectionOffset = 0;
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                if (piece instanceof SectionIndexer) {
                    return sectionOffset + ((SectionIndexer) piece).getSectionForPosition(position);
                }
                return 0;
            }
            position -= size;
            if (piece instanceof SectionIndexer) {
                Object[] own = ((SectionIndexer) piece).getSections();
                sectionOffset += own == null ? 0 : own.length;
            }
        }
        return 0;
    }

    /** One added view as a one-row piece. */
    private static final class ViewPiece extends BaseAdapter {
        private final View view;

        ViewPiece(View view) {
            this.view = view;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return view;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }
}
