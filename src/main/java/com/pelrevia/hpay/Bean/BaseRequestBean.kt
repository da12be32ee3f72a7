package com.pelrevia.hpay.Bean

/**
 * The wrapper of a request DTO, sent as JSON in the form field requestData.
 */
class BaseRequestBean<T>(val data: T)
