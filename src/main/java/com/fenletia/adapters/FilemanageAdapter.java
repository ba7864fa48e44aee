/*
 * Binds a list of FileDetails to rows that show name, size and date, a highlighted background when
 * the entry's click state is true, and an icon picked from the file's extension. Besides the live
 * lists it holds snapshot copies, and filter() rebuilds the live lists from those snapshots only.
 * Callers that change contents or selection must refresh the snapshots through
 * UpdateMainDirectory_Copy and UpdateCheckState_Copy before filtering, or filtering brings back
 * stale entries and states. getView reads both live lists at one position, so they must stay
 * equally long.
 */
package com.fenletia.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.graphics.drawable.DrawableCompat;

import com.bumptech.glide.Glide;
import com.fenletia.dataprovider.FileDetails;
import com.fenletia.folderlock.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FilemanageAdapter extends BaseAdapter {

    private Context m_context;
    private LayoutInflater mInflater;
    private List<FileDetails> m_subdirs;
    private List<Boolean> click_state;
    /**
     * Unfiltered snapshot that filter() searches; it changes only through
     * UpdateMainDirectory_Copy.
     */
    private List<FileDetails> m_subdirs_copy;
    /**
     * Unfiltered selection snapshot, index-aligned with m_subdirs_copy.
     */
    private List<Boolean> click_state_copy;

    /**
     * The two lists are kept by reference and filter() changes them in place. The caller's lists
     * therefore change too. Entry i of click_state belongs to entry i of m_subdirs.
     */
    public FilemanageAdapter(Context m_context, List<FileDetails> m_subdirs, List<Boolean> click_state) {
        this.m_context = m_context;
        this.m_subdirs = m_subdirs;
        this.click_state = click_state;

        // Separate lists are needed because filter() clears the live lists, which would otherwise
        // wipe the only record of the full contents.
        this.m_subdirs_copy = new ArrayList<FileDetails>();
        this.click_state_copy = new ArrayList<Boolean>();
        this.m_subdirs_copy.addAll(m_subdirs);
        this.click_state_copy.addAll(click_state);

    }

    @Override
    public int getCount() {
        // Follows the filtered list, so the count drops while a filter is active.
        return m_subdirs.size();
    }

    @Override
    public Object getItem(int position) {
        return m_subdirs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever filtering changes the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The inflater is fetched again on every call, not cached from the constructor.
        mInflater = (LayoutInflater) m_context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder = null;


        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the row is not attached here and the ListView attaches
            // it.
            convertView = mInflater.inflate(R.layout.list_item, null);

            holder.row = convertView.findViewById(R.id.rl);
            holder.tv_filename = convertView
                    .findViewById(R.id.textView1);
            holder.icon = convertView.findViewById(R.id.imageView1);
            holder.tv_item_size = convertView
                    .findViewById(R.id.item_size);

            holder.tv_date_time = convertView
                    .findViewById(R.id.date_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }



        // Throws if click_state is shorter than m_subdirs, which is why the two lists must keep
        // the same length.
        if (click_state.get(position)) {

            holder.row.setBackgroundResource(R.drawable.list_selector_longpress);
        } else {
            holder.row.setBackgroundResource(R.drawable.list_selector);

        }

        holder.tv_filename.setText(m_subdirs.get(position).getfile_name());
        holder.tv_item_size.setText((m_subdirs.get(position).getSizeCount()));
        holder.tv_date_time.setText((m_subdirs.get(position).getFileDate()));


        String file_path = m_subdirs.get(position).getFile_path();
        String extension = "";

        // A recycled row may still have a Glide load pending, which would later replace the icon set below.
        Glide.with(m_context).clear(holder.icon);
        // isFile() checks the real filesystem; a directory or a path that no longer exists goes to
        // the else branch and gets the folder icon.
        File file = new File(file_path);
        String fileName = file.getName();

        if(file.isFile()) {

            // When there is no dot, lastIndexOf returns -1 and substring(0) yields the whole name,
            // so "README" becomes the extension "README" and falls to Documents.
            int dotIndex = fileName.lastIndexOf(".");
            extension =
                    fileName.substring(dotIndex + 1, fileName.length());
            String extension_image[] = {
                    "png",
                    "jpg",
                    "bmp",
                    "gif"
            };
            // The lookups below use case-sensitive contains(), so "photo.JPG" gives "JPG", matches
            // no list and is shown as a document.
            List<String> extension_list_image = new ArrayList<>(Arrays.asList(extension_image));

            String extension_video[] = {
                    "mp4",
                    "webm",
                    "mkv",
                    "flv",
                    "gifv",
                    "avi",
                    "wmv",
                    "3gp",
                    "mpg",
                    "mpeg"
            };
            List<String> extension_list_video = new ArrayList<>(Arrays.asList(extension_video));

            String extension_audio[] = {
                    "aac",
                    "amr",
                    "flac",
                    "m4a",
                    "mp3",
                    "ogg",
                    "wav"
            };

            List<String> extension_list_audio = new ArrayList<>(Arrays.asList(extension_audio));

            String extension_document[] = {
                    "doc",
                    "xml",
                    "html",
                    "htm",
                    "fb2",
                    "docx",
                    "odt",
                    "sxw",
                    "pdf",
                    "ps",
                    "rtf",
                    "sylk",
                    "svg",
                    "psd",
                    "txt",
                    "wpd",
                    "wp",
                    "wp7",
                    "zip",
                    "rar",
                    "tar",
                    "gz",
                    "db",
                    "sqlite"
            };
            List<String> extension_list_document = new ArrayList<>(Arrays.asList(extension_document));
            String extension_application[] = {
                    "apk",
                    "exe",
                    "jar",
                    "lbr",
                    "bin",
                    "arr"
            };

            List<String> extension_list_application = new ArrayList<>(Arrays.asList(extension_application));
            // Any extension found in no list ends in Documents too, so the document list only
            // affects which branch matches, not the outcome.
            String category = "";
            if (extension_list_image.contains(extension)) {
                category = "Photo";
            } else if (extension_list_video.contains(extension)) {
                category = "Video";
            } else if (extension_list_audio.contains(extension)) {
                category = "Audio";
            } else if (extension_list_document.contains(extension)) {
                category = "Documents";
            }
            else if(extension_list_application.contains(extension))
            {
                category = "Application";
            }
            else {
                category = "Documents";
            }


            if (category.equalsIgnoreCase("Photo")) {
                // Photos and videos both pass the path to Glide, which loads it asynchronously
                // into the icon; clearing the view above keeps a stale load off this row.
                Glide.with(m_context).load(file_path).into(holder.icon);


            } else if (category.equalsIgnoreCase("Video")) {
                Glide.with(m_context).load(file_path).into(holder.icon);


            } else if (category.equalsIgnoreCase("Audio")) {

                Drawable icon = m_context.getResources().getDrawable(R.drawable.music);
                Drawable wrappedDrawable = DrawableCompat.wrap(icon);
                DrawableCompat.setTint(wrappedDrawable, m_context.getResources().getColor(R.color.icon_color));
                holder.icon.setImageDrawable(icon);


            } else if (category.equalsIgnoreCase("Documents")) {

                Drawable icon = m_context.getResources().getDrawable(R.drawable.file_document_outline);
                Drawable wrappedDrawable = DrawableCompat.wrap(icon);
                DrawableCompat.setTint(wrappedDrawable, m_context.getResources().getColor(R.color.icon_color));
                holder.icon.setImageDrawable(icon);

            }
            else if(category.equalsIgnoreCase("Application"))
            {
                Drawable icon = m_context.getResources().getDrawable(R.drawable.application);
                Drawable wrappedDrawable = DrawableCompat.wrap(icon);
                DrawableCompat.setTint(wrappedDrawable, m_context.getResources().getColor(R.color.icon_color));
                holder.icon.setImageDrawable(icon);
            }
        }

        else
        {
            // Set directly rather than through Glide, which the clear() call above allows.
            holder.icon.setImageResource(R.mipmap.folder);
        }


        return convertView;
    }



    // Filters the list by file name, keeping the matching click states
    public void filter(String charText) {

        // Both the query and each name are lower-cased with the default locale, so matching is a
        // case-insensitive substring test: "ab" keeps "Tab.txt".
        charText = charText.toLowerCase(Locale.getDefault());
        m_subdirs.clear();
        click_state.clear();

        // An empty query restores the full snapshot, including every saved click state.
        if (charText.length() == 0) {
            m_subdirs.addAll(m_subdirs_copy);
            click_state.addAll(click_state_copy);

        } else {

            for (int i = 0; i < m_subdirs_copy.size(); i++) {
                FileDetails details = m_subdirs_copy.get(i);
                if (details.getfile_name().toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    m_subdirs.add(details);
                    // Uses the same index i, so each kept file keeps its own selection state.
                    click_state.add(click_state_copy.get(i));
                }

            }

        }
        // Redraws the list so the rows match the rebuilt lists.
        notifyDataSetChanged();
    }

    /**
     * The new list must be at least as long as the directory snapshot, since filter() reads
     * click_state_copy at every index of m_subdirs_copy.
     */
    public void UpdateCheckState_Copy(List<Boolean> click_state) {

        click_state_copy.clear();
        click_state_copy.addAll(click_state);
    }

    public void UpdateMainDirectory_Copy(List<FileDetails> new_list) {

        m_subdirs_copy.clear();
        m_subdirs_copy.addAll(new_list);

    }

}
