/*
 * Shows a course's title, description and image, taken from a GenericListViewItem passed in the
 * fragment arguments under "item". The title and subtitle are rendered through
 * Functions.setMarkdownText, and the image is loaded with Picasso only when a URL is present.
 */
package com.veldatec.bodhiapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.items.GenericListViewItem;
import com.veldatec.bodhiapp.utils.Functions;

public class AboutFragment extends Fragment{
    GenericListViewItem mCourseItem;

    public AboutFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.course_information, container, false);
        // The fragment must be given arguments that hold a serializable "item". Without arguments,
        // getArguments returns null and this line throws.
        mCourseItem = (GenericListViewItem)getArguments().getSerializable("item");
        ImageView courseimage = view.findViewById(R.id.course_image);
        TextView coursetitle = view.findViewById(R.id.course_title);
        TextView coursedesc = view.findViewById(R.id.course_description);
        Functions.setMarkdownText(getContext(), coursetitle, mCourseItem.title);
        Functions.setMarkdownText(getContext(), coursedesc, mCourseItem.subtitle);
        // With a null or empty URL nothing is loaded, and the ImageView keeps whatever its layout
        // gives it.
        if(mCourseItem.image_url != null && !mCourseItem.image_url.isEmpty())
            Picasso.get().load(mCourseItem.image_url).into(courseimage);
        return view;
    }
}
