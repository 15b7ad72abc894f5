package com.mw.comp.bpm;

/**
 * 业务流程管理引擎服务
 */
public interface BPMEngineService {

}
