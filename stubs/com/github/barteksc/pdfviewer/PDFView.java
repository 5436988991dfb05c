// Stand-in for com.github.barteksc.pdfviewer.PDFView (PDF view library): hands on to
// android.graphics.pdf.PdfRenderer. The pages are drawn one below the other (or side by side with
// swipeHorizontal) in a RecyclerView, each at the view's width; the page count and the page in
// view are reported to OnPageChangeListener, a document that cannot be opened to OnErrorListener.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.IOException;

public class PDFView extends FrameLayout {

    private final RecyclerView mRecyclerView;
    private PdfRenderer mRenderer;
    private ParcelFileDescriptor mFileDescriptor;
    private int mCurrentPage = -1;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        mRecyclerView = new RecyclerView(context);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return mRenderer == null ? 0 : mRenderer.getPageCount();
    }

    public int getCurrentPage() {
        return Math.max(mCurrentPage, 0);
    }

    public void recycle() {
        mRecyclerView.setAdapter(null);
        if (mRenderer != null) {
            mRenderer.close();
            mRenderer = null;
        }
        if (mFileDescriptor != null) {
            try {
                mFileDescriptor.close();
            } catch (IOException ignored) {
            }
            mFileDescriptor = null;
        }
        mCurrentPage = -1;
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    private void load(final Configurator c) {
        recycle();
        try {
            mFileDescriptor = ParcelFileDescriptor.open(c.file, ParcelFileDescriptor.MODE_READ_ONLY);
            mRenderer = openRenderer(mFileDescriptor, c.password);
        } catch (IOException | RuntimeException e) {
            recycle();
            if (c.onErrorListener != null) {
                c.onErrorListener.onError(e);
            }
            return;
        }
        final int orientation = c.swipeHorizontal ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), orientation, false) {
            @Override
            public boolean canScrollVertically() {
                return c.enableSwipe && super.canScrollVertically();
            }

            @Override
            public boolean canScrollHorizontally() {
                return c.enableSwipe && super.canScrollHorizontally();
            }
        });
        final int spacingPx = Math.round(c.spacingDp * getResources().getDisplayMetrics().density);
        if (spacingPx > 0) {
            mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    if (parent.getChildAdapterPosition(view) > 0) {
                        if (orientation == RecyclerView.VERTICAL) {
                            outRect.top = spacingPx;
                        } else {
                            outRect.left = spacingPx;
                        }
                    }
                }
            });
        }
        mRecyclerView.setAdapter(new PageAdapter(c.antialiasing));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (lm != null) {
                    int page = lm.findFirstCompletelyVisibleItemPosition();
                    if (page == RecyclerView.NO_POSITION) {
                        page = lm.findFirstVisibleItemPosition();
                    }
                    if (page != RecyclerView.NO_POSITION) {
                        pageShown(page, c.onPageChangeListener);
                    }
                }
            }
        });
        pageShown(0, c.onPageChangeListener);
    }

    private static PdfRenderer openRenderer(ParcelFileDescriptor fd, String password) throws IOException {
        if (!TextUtils.isEmpty(password) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            try {
                return new PdfRenderer(fd, new LoadParams.Builder().setPassword(password).build());
            } catch (LinkageError ignored) {
                // This device's PdfRenderer takes no password: open it without one.
            }
        }
        return new PdfRenderer(fd);
    }

    private void pageShown(int page, OnPageChangeListener listener) {
        if (page == mCurrentPage || mRenderer == null) {
            return;
        }
        mCurrentPage = page;
        if (listener != null) {
            listener.onPageChanged(page, mRenderer.getPageCount());
        }
    }

    private Bitmap renderPage(int index, int targetWidth) {
        PdfRenderer.Page page = mRenderer.openPage(index);
        try {
            int width = targetWidth > 0 ? targetWidth
                    : Math.round(page.getWidth() * getResources().getDisplayMetrics().density);
            int height = Math.max(1, Math.round((float) page.getHeight() * width / Math.max(1, page.getWidth())));
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } finally {
            page.close();
        }
    }

    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final boolean mAntialiasing;

        PageAdapter(boolean antialiasing) {
            mAntialiasing = antialiasing;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageView imageView = (ImageView) holder.itemView;
            if (mRenderer == null) {
                imageView.setImageDrawable(null);
                return;
            }
            BitmapDrawable drawable = new BitmapDrawable(getResources(), renderPage(position, mRecyclerView.getWidth()));
            drawable.setAntiAlias(mAntialiasing);
            drawable.setFilterBitmap(mAntialiasing);
            imageView.setImageDrawable(drawable);
        }

        @Override
        public int getItemCount() {
            return mRenderer == null ? 0 : mRenderer.getPageCount();
        }
    }

    /** Settings of one load, in the library's builder form. */
    public class Configurator {
        private final File file;
        private boolean enableSwipe = true;
        private boolean swipeHorizontal = false;
        private boolean annotationRendering = false;
        private boolean antialiasing = true;
        private int spacingDp = 0;
        private String password;
        private OnErrorListener onErrorListener;
        private OnPageChangeListener onPageChangeListener;

        private Configurator(File file) {
            this.file = file;
        }

        /** Form fields and annotations are drawn as PdfRenderer draws them for display. */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            this.annotationRendering = annotationRendering;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        /** Space between pages, in dp. */
        public Configurator spacing(int spacing) {
            this.spacingDp = spacing;
            return this;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            this.antialiasing = antialiasing;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
