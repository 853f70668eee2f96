package com.newland.mtype.module.common.swiper;

/** Stand-in for the Newland ME-series card reader SDK (a device SDK that no registry serves): a swiper constant. */
public enum SwiperReadModel {
    READ_FIRST_TRACK, READ_SECOND_TRACK, READ_THIRD_TRACK
}
