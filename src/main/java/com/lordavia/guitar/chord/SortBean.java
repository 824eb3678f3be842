/*
 * Model of the chord library: a top-level list of roots, each with a name and its chords, and each
 * chord with a name and two int arrays. Both nested types are Parcelable, so roots can travel in a
 * Bundle; SortDetailFragment reads them back under "right". Each Parcel constructor reads fields
 * in exactly the order writeToParcel writes them, and the nested chord list goes through
 * CategoryTwoArrayBean.CREATOR.
 */
package com.lordavia.guitar.chord;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The chord library of assets/mysort.json: roots (categoryOneArray), each with its chords
 * (categoryTwoArray).
 */
public class SortBean {
    private ArrayList<CategoryOneArrayBean> categoryOneArray;

    /**
     * Returns the stored list itself, so changes made by callers show up here.
     */
    public ArrayList<CategoryOneArrayBean> getCategoryOneArray() {
        return categoryOneArray;
    }

    public static class CategoryOneArrayBean implements Parcelable {
        private String name;
        private ArrayList<CategoryTwoArrayBean> categoryTwoArray;

        /**
         * Reads name and then the chord list, the same order writeToParcel uses. Changing either
         * side alone corrupts the data.
         */
        protected CategoryOneArrayBean(Parcel in) {
            name = in.readString();
            // Rebuilds each chord through its CREATOR, pairing with writeTypedList below.
            categoryTwoArray = in.createTypedArrayList(CategoryTwoArrayBean.CREATOR);
        }

        public static final Creator<CategoryOneArrayBean> CREATOR = new Creator<CategoryOneArrayBean>() {
            @Override
            public CategoryOneArrayBean createFromParcel(Parcel in) {
                return new CategoryOneArrayBean(in);
            }

            @Override
            public CategoryOneArrayBean[] newArray(int size) {
                return new CategoryOneArrayBean[size];
            }
        };

        public String getName() {
            return name;
        }

        public ArrayList<CategoryTwoArrayBean> getCategoryTwoArray() {
            return categoryTwoArray;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so there are no special contents to flag.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeTypedList(categoryTwoArray);
        }
    }

    public static class CategoryTwoArrayBean implements Parcelable {
        private String name;
        /**
         * capo and fingers are passed on unchanged, through SendMessageValue, to the host.
         */
        private int[] capo;
        private int[] fingers;

        /**
         * The field order here (name, capo, fingers) must match writeToParcel below.
         */
        protected CategoryTwoArrayBean(Parcel in) {
            name = in.readString();
            capo = in.createIntArray();
            fingers = in.createIntArray();
        }

        public static final Creator<CategoryTwoArrayBean> CREATOR = new Creator<CategoryTwoArrayBean>() {
            @Override
            public CategoryTwoArrayBean createFromParcel(Parcel in) {
                return new CategoryTwoArrayBean(in);
            }

            @Override
            public CategoryTwoArrayBean[] newArray(int size) {
                return new CategoryTwoArrayBean[size];
            }
        };

        public String getName() {
            return name;
        }

        public int[] getCapo() {
            return capo;
        }

        public int[] getFingers() {
            return fingers;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeIntArray(capo);
            dest.writeIntArray(fingers);
        }
    }
}
