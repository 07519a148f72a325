/*
 * Plain container of six view references, with one getter and one setter per field and no other
 * logic; each getter returns exactly what its setter last stored, so the object is only as
 * complete as the code that fills it.
 */
package ir.pridarex.model;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jess.ui.TwoWayGridView;

/**
 * Holds the views of one home screen section: top banner (iconView), title bar (container,
 * titleView, actionButton), app grid and bottom banner (badgeView).
 */
public class ItemViewHolder {

	/**
	 * All six fields start as null and stay so until their setter runs; no getter checks for or
	 * creates a view.
	 */
	private ImageView iconView;
	private RelativeLayout container;
	private TextView titleView;
	private Button actionButton;
	/**
	 * Typed as the TwoWayGridView from the com.jess.ui library rather than a platform grid class.
	 */
	private TwoWayGridView gridView;
	private ImageView badgeView;

	public ImageView getIconView() {
		return iconView;
	}

	public void setIconView(ImageView iconView) {
		this.iconView = iconView;
	}

	public RelativeLayout getContainer() {
		return container;
	}

	public void setContainer(RelativeLayout container) {
		this.container = container;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public void setTitleView(TextView titleView) {
		this.titleView = titleView;
	}

	public Button getActionButton() {
		return actionButton;
	}

	public void setActionButton(Button actionButton) {
		this.actionButton = actionButton;
	}

	public TwoWayGridView getGridView() {
		return gridView;
	}

	public void setGridView(TwoWayGridView gridView) {
		this.gridView = gridView;
	}

	public ImageView getBadgeView() {
		return badgeView;
	}

	/**
	 * Setters accept null and overwrite without checks, so a view can be cleared as well as
	 * replaced.
	 */
	public void setBadgeView(ImageView badgeView) {
		this.badgeView = badgeView;
	}

}
