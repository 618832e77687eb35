package com.lorvinex.gestoraudio.ui.account

/**
 * CPF (Cadastro de Pessoa Fisica) - helpers de validacao, formatacao e
 * deteccao (login e cadastro).
 *
 * **IMPORTANTE:** CPF **NAO e autenticacao**. O digito verificador e
 * derivavel de qualquer 11 digitos; "CPF valido" nao prova identidade.
 * Tudo aqui serve para checar formato/formatar - **nunca** para autenticar.
 */
object Cpf {

    /** So os digitos do CPF (0..11) - strip na borda. */
    fun digits(raw: String): String = raw.filter { it in '0'..'9' }.take(11)

    /**
     * CPF integralmente valido: 11 digitos, nao sendo todos iguais, e
     * ambos os digitos verificadores conferem.
     * Derivado = formato/mod-11 valido, **nao** identidade.
     */
    fun isValid(raw: String): Boolean {
        // Unlike digits(), this keeps every digit, so input with more than 11 digits is rejected
        // rather than cut down to 11.
        val d = raw.filter { it in '0'..'9' }
        if (d.length != 11) return false
        if (d.all { it == d[0] }) return false // rejeita 000.000.000-00 etc.
        val n = d.map { it - '0' }
        return check(n, 9) == n[9] && check(n, 10) == n[10]
    }

    /** Digito verificador na posicao [len] (peso len+1..2). */
    private fun check(n: List<Int>, len: Int): Int {
        // Weights run from len+1 down to 2. For 111.444.777 the sum is 162, and 1620 % 11 = 3, so
        // the first check digit is 3.
        val sum = (0 until len).sumOf { n[it] * (len + 1 - it) }
        val r = (sum * 10) % 11
        // A remainder of 10 does not fit in one digit, so it becomes 0.
        return if (r == 10) 0 else r
    }

    /**
     * Formata [raw] como `NNN.NNN.NNN-NN` (parciais tambem crescem).
     */
    fun mask(raw: String): String {
        val d = digits(raw)
        val sb = StringBuilder()
        for (i in d.indices) {
            when (i) {
                // Separators go before digits 3, 6 and 9, so partial input "1234" becomes "123.4".
                3, 6 -> sb.append('.')
                9 -> sb.append('-')
            }
            sb.append(d[i])
        }
        return sb.toString()
    }

    /**
     * O identificador digitado e e-mail ou CPF?
     *
     * O valor pertence ao conjunto de caracteres de um CPF (digitos, `.`,
     * `-`, espaco) e tem ao menos um digito. E `look`, **nao validacao**
     * de identidade - CPF nao autentica (ver no topo).
     *
     * @param raw o que a pessoa digitou (ja trimado ou nao - trimamos aqui).
     * @return `true` se parecer um CPF; `false` se parecer um e-mail.
     */
    fun looksLikeCpf(raw: String): Boolean {
        val t = raw.trim()
        if (t.isEmpty()) return false
        // Qualquer letra ou '@' => e-mail (nao e conjunto de CPF).
        if (t.any { it.isLetter() || it == '@' }) return false
        // Conjunto de CPF estrito + ao menos um digito.
        val cpfCharset = t.all { it in '0'..'9' || it == '.' || it == '-' || it == ' ' }
        // Input like "..-" has no digit and is rejected. Any digit string passes, even one that
        // fails isValid.
        return cpfCharset && t.any { it in '0'..'9' }
    }
}
