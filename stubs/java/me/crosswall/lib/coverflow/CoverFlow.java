// Stand-in for me.crosswall.lib.coverflow.CoverFlow (coverflow library, not served):
// Builder sets a ViewPager's page margin and a page transformer that shrinks, turns and
// draws together the pages the further they are from the centre.
package me.crosswall.lib.coverflow;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CoverFlow {

    private final ViewPager pager;
    private final float scale, pagerMargin, spaceSize, rotationY;

    private CoverFlow(Builder builder) {
        pager = builder.pager;
        scale = builder.scale;
        pagerMargin = builder.pagerMargin;
        spaceSize = builder.spaceSize;
        rotationY = builder.rotationY;
        pager.setPageMargin((int) pagerMargin);
        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float distance = Math.min(Math.abs(position), 1f);
                float pageScale = 1f - scale * distance;
                page.setScaleX(pageScale);
                page.setScaleY(pageScale);
                page.setRotationY(-rotationY * Math.max(-1f, Math.min(position, 1f)));
                page.setTranslationX(-position * spaceSize);
            }
        });
    }

    public static class Builder {
        private ViewPager pager;
        private float scale, pagerMargin, spaceSize, rotationY;

        public Builder with(ViewPager pager) {
            this.pager = pager;
            return this;
        }

        public Builder scale(float scale) {
            this.scale = scale;
            return this;
        }

        public Builder pagerMargin(float pagerMargin) {
            this.pagerMargin = pagerMargin;
            return this;
        }

        public Builder spaceSize(float spaceSize) {
            this.spaceSize = spaceSize;
            return this;
        }

        public Builder rotationY(float rotationY) {
            this.rotationY = rotationY;
            return this;
        }

        public CoverFlow build() {
            return new CoverFlow(this);
        }
    }
}
