package com.lorvinex.gestoraudio.core.security

/**
 * Como a identidade do player mudou ao regravar (bindPlayer).
 *
 * FIRST     — nenhuma identidade gravada antes.
 * SAME      — mesmo uuid, ignorando espaços e maiúsculas/minúsculas.
 * CHANGED   — uuid diferente OU incoming vazio.
 */
enum class IdentityChange { FIRST, SAME, CHANGED }
