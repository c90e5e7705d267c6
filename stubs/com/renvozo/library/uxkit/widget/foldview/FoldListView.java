// Stand-in for the UI kit's fold list: a horizontal RecyclerView of packages (head nodes) that open
// to show their items (sub nodes) in line, after an optional header (reset) row.
package com.renvozo.library.uxkit.widget.foldview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FoldListView extends RecyclerView {

    public static class Node {
    }

    /**
     * A package. An invisible head shows no row of its own, only its items.
     */
    public static class HeadNode extends Node {
        public transient boolean isOpen;
        public transient boolean isVisible = true;
        public transient List<? extends SubNode> subNodes;
    }

    public static class SubNode extends Node {
    }

    /**
     * The row before all packages.
     */
    public static class HeaderNode extends Node {
    }

    /** Head row clicked. */
    public interface e {
        void a(RecyclerView.ViewHolder viewHolder, HeadNode node);
    }

    /** Item clicked. */
    public interface g {
        void a(SubNode subNode, boolean clicked, boolean isClickCurrentExpand);
    }

    /** A package opened or closed. */
    public interface c {
        void a(HeadNode headNode, int foldPositionInAdapter);
    }

    /** Header row clicked. */
    public interface f {
        void a();
    }

    private b_2 foldAdapter;
    private e headNodeClickListener;
    private g subNodeClickListener;
    private c expandStateListener;

    public FoldListView(Context context) {
        this(context, null);
    }

    public FoldListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public void setFoldAdapter(b_2 adapter) {
        foldAdapter = adapter;
        if (adapter != null) {
            adapter.listView = this;
        }
        setAdapter(adapter);
    }

    public void setOnHeadNodeClickListener(e listener) {
        headNodeClickListener = listener;
    }

    public void setOnSubNodeClickListener(g listener) {
        subNodeClickListener = listener;
    }

    public void setOnExpandStateListener(c listener) {
        expandStateListener = listener;
    }

    /**
     * Opens the package (closing any other) and scrolls to it.
     */
    public void a(HeadNode node) {
        if (foldAdapter == null || node == null) {
            return;
        }
        for (Node n : foldAdapter.heads) {
            ((HeadNode) n).isOpen = n == node;
        }
        foldAdapter.openHeadNode = node;
        foldAdapter.rebuild();
        int position = foldAdapter.getHeadNodeAdapterPosition(node);
        if (position >= 0) {
            int target = foldAdapter.considerScrollJump(position + 1) ? position + 1 : position;
            smoothScrollToPosition(target);
        }
        if (expandStateListener != null) {
            expandStateListener.a(node, position);
        }
    }

    /**
     * Closes the package.
     */
    public void b(HeadNode node) {
        if (foldAdapter == null || node == null) {
            return;
        }
        node.isOpen = false;
        if (foldAdapter.openHeadNode == node) {
            foldAdapter.openHeadNode = null;
        }
        foldAdapter.rebuild();
        if (expandStateListener != null) {
            expandStateListener.a(node, foldAdapter.getHeadNodeAdapterPosition(node));
        }
    }

    /**
     * Adapter of the list: keeps the nodes flattened into rows.
     */
    public abstract static class b_2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_HEADER = 1;
        private static final int TYPE_HEAD = 2;
        private static final int TYPE_SUB = 3;

        public class NodeDataProxy {
            public Node b(int position) {
                return rows.get(position);
            }
        }

        private final Context context;
        private final NodeDataProxy nodeDataProxy = new NodeDataProxy();
        private final List<Node> heads = new ArrayList<>();
        private final List<Node> rows = new ArrayList<>();
        private HeaderNode headerNode;
        private HeadNode openHeadNode;
        private SubNode selectedSubNode;
        private f headerNodeClickListener;
        FoldListView listView;

        public b_2(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public void setNodeList(List<? extends HeadNode> nodes, HeaderNode header, SubNode selected) {
            heads.clear();
            if (nodes != null) {
                heads.addAll(nodes);
            }
            headerNode = header;
            selectedSubNode = selected;
            openHeadNode = null;
            for (Node n : heads) {
                HeadNode head = (HeadNode) n;
                if (head.isVisible && head.isOpen) {
                    openHeadNode = head;
                }
            }
            rebuild();
        }

        void rebuild() {
            rows.clear();
            if (headerNode != null) {
                rows.add(headerNode);
            }
            for (Node n : heads) {
                HeadNode head = (HeadNode) n;
                if (head.isVisible) {
                    rows.add(head);
                }
                if ((head.isOpen || !head.isVisible) && head.subNodes != null) {
                    rows.addAll(head.subNodes);
                }
            }
            notifyDataSetChanged();
        }

        public NodeDataProxy getNodeDataProxy() {
            return nodeDataProxy;
        }

        public HeadNode getOpenHeadNode() {
            return openHeadNode;
        }

        public SubNode getSelectedSubNode() {
            return selectedSubNode;
        }

        public void replaceSelectSubNode(SubNode node) {
            selectedSubNode = node;
        }

        public int getSubNodeAdapterPosition(SubNode node) {
            return node == null ? -1 : rows.indexOf(node);
        }

        public int getHeadNodeAdapterPosition(HeadNode node) {
            return node == null ? -1 : rows.indexOf(node);
        }

        public void setOnHeaderNodeClickListener(f listener) {
            headerNodeClickListener = listener;
        }

        /**
         * Whether opening should scroll to the row at targetIndex rather than to the package.
         */
        protected boolean considerScrollJump(int targetIndex) {
            return false;
        }

        public abstract RecyclerView.ViewHolder onCreateHeadNodeView(LayoutInflater inflater, ViewGroup parent);

        public abstract RecyclerView.ViewHolder onCreateSubNodeView(LayoutInflater inflater, ViewGroup parent);

        public abstract RecyclerView.ViewHolder onCreateHeaderNodeView(LayoutInflater inflater, ViewGroup parent);

        public abstract void onBindHeadNodeViewHolder(RecyclerView.ViewHolder holder, HeadNode node);

        public abstract void onBindSubNodeViewHolder(RecyclerView.ViewHolder holder, SubNode node);

        public void onBindHeaderNodeViewHolder(RecyclerView.ViewHolder holder, HeaderNode node) {
        }

        @Override
        public int getItemViewType(int position) {
            Node node = rows.get(position);
            if (node instanceof HeaderNode) {
                return TYPE_HEADER;
            }
            return node instanceof HeadNode ? TYPE_HEAD : TYPE_SUB;
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == TYPE_HEADER) {
                return onCreateHeaderNodeView(inflater, parent);
            }
            if (viewType == TYPE_HEAD) {
                return onCreateHeadNodeView(inflater, parent);
            }
            return onCreateSubNodeView(inflater, parent);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final Node node = rows.get(position);
            if (node instanceof HeaderNode) {
                onBindHeaderNodeViewHolder(holder, (HeaderNode) node);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (headerNodeClickListener != null) {
                            headerNodeClickListener.a();
                        }
                    }
                });
            } else if (node instanceof HeadNode) {
                onBindHeadNodeViewHolder(holder, (HeadNode) node);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listView != null && listView.headNodeClickListener != null) {
                            listView.headNodeClickListener.a(holder, (HeadNode) node);
                        }
                    }
                });
            } else {
                onBindSubNodeViewHolder(holder, (SubNode) node);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSubNodeClick((SubNode) node);
                    }
                });
            }
        }

        private void onSubNodeClick(SubNode node) {
            for (Node n : heads) {
                HeadNode head = (HeadNode) n;
                if (head.subNodes != null && head.subNodes.contains(node)) {
                    openHeadNode = head;
                    break;
                }
            }
            if (listView != null && listView.subNodeClickListener != null) {
                listView.subNodeClickListener.a(node, true, true);
            }
            selectedSubNode = node;
        }
    }
}
