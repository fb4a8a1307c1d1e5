/*
 * Runs the album as one activity that swaps between two layouts with setContentView: the grid of
 * thumbnails and a single-picture viewer, with the selected field telling which one is showing.
 * showGrid rereads the folder each time it runs, so the grid reflects files the editor saved or
 * this screen deleted. The viewer holds one decoded bitmap, which is released when the grid is
 * shown again or the activity is destroyed. Deleting removes the file and its media store row,
 * then returns to a freshly read grid.
 */
package jp.co.lorvevio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.lorvevio.android.analytics.GoogleAnalyticsActivity;
import jp.co.lorvevio.util.RakugakiCameraUtility;

/**
 * Album: the pictures in <external storage>/Rakugaki/, newest first, in a grid. A picture opens
 * the viewer, whose buttons open the editor, sharing or the photobook screen on it, or delete it.
 * Back from the viewer returns to the grid.
 */
public class RakugakiGalleryActivity extends GoogleAnalyticsActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/** The picture types the editor opens. */
	private static final String[] IMAGE_EXTENSIONS = { ".bmp", ".jpg", ".jpeg", ".png", ".gif" };

	/**
	 * Set in onCreate before any other method reads it; the other methods check isDirectory on it
	 * again rather than trusting the first check.
	 */
	private File rakugakiDir;

	/**
	 * The list the adapter reads by position; showGrid empties and refills this same instance, so
	 * a tapped position indexes the list as last sorted.
	 */
	private final List<File> pictures = new ArrayList<File>();

	/** The picture shown in the viewer; null while the grid is shown. */
	private File selected;

	/**
	 * The viewer's full picture, decoded only when a thumbnail is tapped and released by showGrid
	 * and onDestroy.
	 */
	private Bitmap viewerBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.rakugakiDir = new File(Environment.getExternalStorageDirectory(), "Rakugaki");
		// With no folder the grid is never built: the dialog cannot be cancelled, and its button
		// finishes the activity.
		if (!this.rakugakiDir.isDirectory()) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.title)
					.setMessage(R.string.alertRakugakiDirDoesNotExist)
					.setCancelable(false)
					.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							RakugakiGalleryActivity.this.finish();
						}
					}).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the editor may have saved or changed pictures meanwhile
		if (this.selected == null && this.rakugakiDir.isDirectory()) {
			this.showGrid();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the viewer's bitmap if the activity ends while a picture is open.
		RakugakiCameraUtility.clearBitmap(this.viewerBitmap);
	}

	@Override
	public void onBackPressed() {
		// Back from the viewer returns to the grid instead of leaving the album.
		if (this.selected != null) {
			this.showGrid();
		} else {
			super.onBackPressed();
		}
	}

	private void showGrid() {
		// Clearing the selection first lets onResume and onBackPressed tell that the grid is
		// showing.
		this.selected = null;
		RakugakiCameraUtility.clearBitmap(this.viewerBitmap);
		this.viewerBitmap = null;
		this.pictures.clear();
		// The filter keeps only regular files and compares the lowercased name, so "A.JPG" matches
		// ".jpg"; listFiles gives null when the folder cannot be listed, which the next check
		// handles.
		final File[] files = this.rakugakiDir.listFiles(new FileFilter() {
			public boolean accept(File file) {
				final String name = file.getName().toLowerCase();
				for (String extension : IMAGE_EXTENSIONS) {
					if (file.isFile() && name.endsWith(extension)) {
						return true;
					}
				}
				return false;
			}
		});
		if (files != null) {
			this.pictures.addAll(Arrays.asList(files));
		}
		Collections.sort(this.pictures, new Comparator<File>() {
			public int compare(File a, File b) {
				// Comparing b with a sorts newest first: a file changed at time 200 comes before
				// one changed at 100.
				return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
			}
		});
		// Setting the layout again discards the viewer's views, so the grid, its adapter and its
		// listener are made anew on each call.
		this.setContentView(R.layout.activity_rakugaki_gallery);
		final GridView grid = (GridView) this.findViewById(R.id.image_grid);
		grid.setAdapter(new ThumbnailAdapter());
		grid.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		this.selected = this.pictures.get(position);
		final boolean landscape = this.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE;
		this.setContentView(landscape ? R.layout.activity_selected_image_viewer_landscape
				: R.layout.activity_selected_image_viewer_portrait);
		// The picture is decoded to fit the display size for the current orientation rather than
		// at its full size.
		this.viewerBitmap = RakugakiCameraUtility.getResizedBitmap(this.selected.getPath(),
				RakugakiCameraUtility.getDisplaySize(this, landscape), -1.0);
		((ImageView) this.findViewById(R.id.image_image_img)).setImageBitmap(this.viewerBitmap);
		this.findViewById(R.id.ButtonStartEditPicture).setOnClickListener(this);
		this.findViewById(R.id.ButtonShare).setOnClickListener(this);
		this.findViewById(R.id.ButtonPrint).setOnClickListener(this);
		this.findViewById(R.id.ButtonDelete).setOnClickListener(this);
	}

	public void onClick(View v) {
		// Only the viewer layout has these buttons, so selected is set whenever this runs.
		final String path = this.selected.getPath();
		switch (v.getId()) {
		case R.id.ButtonStartEditPicture:
			final Intent edit = new Intent(this, EditPictureActivity.class);
			edit.putExtra(this.getString(R.string.imageType), this.getString(R.string.imageTypeSelected));
			edit.putExtra(this.getString(R.string.selectedFileUri), path);
			this.startActivity(edit);
			break;
		case R.id.ButtonShare:
			final Intent share = new Intent(this, ShareActivity.class);
			share.putExtra(ShareActivity.KEY_IMAGE_URL, path);
			this.startActivity(share);
			break;
		case R.id.ButtonPrint:
			this.startActivity(new Intent(this, PrintShopActivity.class));
			break;
		case R.id.ButtonDelete:
			this.confirmDelete();
			break;
		default:
			break;
		}
	}

	private void confirmDelete() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.alertDeleteFileTitle)
				.setMessage(R.string.alertDeleteFile)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						RakugakiGalleryActivity.this.delete();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	private void delete() {
		final String path = this.selected.getPath();
		// The media store row is removed only when the file itself was deleted; the grid is reread
		// in either case.
		final boolean deleted = this.selected.delete();
		if (deleted) {
			// the start screen's thumbnails come from the media store
			this.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Images.Media.DATA + " = ?", new String[] { path });
		}
		Toast.makeText(this, deleted ? R.string.completeDeleting : R.string.failedToDeleteFile,
				Toast.LENGTH_SHORT).show();
		this.showGrid();
	}

	private class ThumbnailAdapter extends BaseAdapter {

		public int getCount() {
			return RakugakiGalleryActivity.this.pictures.size();
		}

		public Object getItem(int position) {
			return RakugakiGalleryActivity.this.pictures.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when the grid offers one.
			final ImageView view = convertView != null ? (ImageView) convertView
					: (ImageView) RakugakiGalleryActivity.this.getLayoutInflater().inflate(
							R.layout.rakugaki_gallery_rowdata, parent, false);
			final String path = RakugakiGalleryActivity.this.pictures.get(position).getPath();
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode reads only the picture's size, without loading pixels, so the
			// sample size can be chosen before the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inJustDecodeBounds = false;
			// thumbnails about 128 pixels wide
			options.inSampleSize = Math.max(1, options.outWidth / 128);
			// Each call decodes the file again; no thumbnails are cached.
			view.setImageBitmap(BitmapFactory.decodeFile(path, options));
			return view;
		}
	}
}
