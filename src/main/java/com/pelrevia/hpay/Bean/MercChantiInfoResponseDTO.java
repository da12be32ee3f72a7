package com.pelrevia.hpay.Bean;

/**
 * The merchant's information; OrderActivity only declares a field of this type.
 */
public class MercChantiInfoResponseDTO {
}
