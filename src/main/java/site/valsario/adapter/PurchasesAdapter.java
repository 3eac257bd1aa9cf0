/*
 * Shows purchasable point packs in a RecyclerView, one row per PointCallPojo with its point count,
 * an optional bonus line and a price on the payment button. The application, activity and pack
 * list are static and shared by every adapter instance, and constructing an adapter replaces them.
 * Packs are added only through appendPoints, and a tap on a row's payment button hands that pack
 * to the activity's selectPoint.
 */
package site.valsario.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import dev.mirazo.library.MirazoApplication;
import dev.mirazo.library.pojo.call.PointCallPojo;

import java.text.NumberFormat;
import java.util.ArrayList;

import site.valsario.R;
import site.valsario.activity.PurchasesActivity;

public class PurchasesAdapter extends RecyclerView.Adapter<PurchasesAdapter.PurchasesHolder> {

    /**
     * コンテキスト（アプリケーション）
     */
    @SuppressLint("StaticFieldLeak")
    private static MirazoApplication application;

    /**
     * コンテキスト（アクティビティ）
     */
    @SuppressLint("StaticFieldLeak")
    private static PurchasesActivity activity;

    /**
     * ポイント一覧
     */
    private static ArrayList<PointCallPojo> points;

    /**
     * Resets the shared list to empty, so any packs held by an earlier adapter are dropped.
     */
    public PurchasesAdapter(MirazoApplication application, PurchasesActivity activity) {
        PurchasesAdapter.application = application;
        PurchasesAdapter.activity = activity;
        PurchasesAdapter.points = new ArrayList<>();
    }

    /**
     * ポイント ポジションを取得してポイント一覧に追加
     *
     * @param points 追加ポイント
     */
    public void appendPoints(ArrayList<PointCallPojo> points) {
        // Read before addAll so it is the first new index; with no rows and 4 packs the inserted
        // range is start 0, size 4.
        int start = this.getItemCount();
        int size = points.size();
        PurchasesAdapter.points.addAll(points);
        this.notifyItemRangeInserted(start, size);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBindViewHolder(PurchasesHolder holder, int position) {
        holder.bindPoint(PurchasesAdapter.points.get(position));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PurchasesHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Every row uses the same layout, so the view type argument is ignored.
        View view = LayoutInflater.from(
                PurchasesAdapter.application
        ).inflate(
                R.layout.activity_purchases_content_list,
                viewGroup,
                false
        );
        return new PurchasesHolder(view);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getItemCount() {
        return PurchasesAdapter.points.size();
    }

    /**
     * ポイント ホルダ
     */
    static class PurchasesHolder extends RecyclerView.ViewHolder {

        // 内包ビュー
        @BindView(R.id.main_point)
        public TextView mMainPoint;
        @BindView(R.id.sub_point)
        public TextView mSubPoint;
        @BindView(R.id.btn_payment)
        public Button   mBtnPayment;

        // 数値整形用
        NumberFormat numberFormat;

        public PurchasesHolder(View view) {
            super(view);
            // The holder binds its own views here, as it has no shared base class doing so.
            ButterKnife.bind(this, view);

            // 数値フォーマット 初期化
            this.numberFormat = NumberFormat.getNumberInstance();

            // イベント リスナ
            this.mBtnPayment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the button is tapped, so the pack passed to
                    // selectPoint matches the row's current place in the list.
                    int position = PurchasesHolder.this.getAdapterPosition();
                    PointCallPojo item = PurchasesAdapter.points.get(position);
                    PurchasesAdapter.activity.selectPoint(item);
                }
            });

            // リサイクル無効
            this.setIsRecyclable(false);
        }

        /**
         * Fills one row; each number is formatted with the default locale's number format, so
         * 10000 points show as "10,000" under an English locale.
         */
        public void bindPoint(PointCallPojo point) {

            if (this.mMainPoint != null && this.mSubPoint != null && this.mBtnPayment != null) {

                // ポイント数表示
                this.mMainPoint.setText(
                        PurchasesAdapter.activity.getString(
                                R.string.purchases_label_point,
                                this.numberFormat.format(point.point)
                        )
                );

                // ボーナス表示の判定
                if (point.bonus > 0) {
                    // Only a bonus above zero sets this text; otherwise the bonus view keeps what
                    // the layout gives it.
                    this.mSubPoint.setText(
                            PurchasesAdapter.activity.getString(
                                    R.string.purchases_label_bonus,
                                    this.numberFormat.format(point.bonus)
                            )
                    );
                }

                // ポイント 金額表示
                this.mBtnPayment.setText(
                        PurchasesAdapter.activity.getString(
                                R.string.purchases_label_price,
                                this.numberFormat.format(point.price)
                        )
                );
            }
            else {
                // Reached when any of the three views is null; the row is left unfilled.
                PurchasesAdapter.application.getLog().e("Get Points Failure", "Display View is Null");
            }
        }
    }
}
