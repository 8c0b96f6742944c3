package com.kf.main.domain;

/**
 * 下载对象抽象
 *
 */
public interface DownStateInterface {
}
