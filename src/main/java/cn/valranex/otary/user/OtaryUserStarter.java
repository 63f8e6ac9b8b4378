/*
 * Boots the Spring application, scanning components and Feign clients under the package and
 * registering only interfaces annotated with MyBatisRepository as MyBatis mappers.
 */
package cn.valranex.otary.user;

import cn.valranex.toolkit.mybatis.core.MyBatisRepository;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.web.client.RestTemplate;

import tk.mybatis.spring.annotation.MapperScan;

@EnableFeignClients
@MapperScan(basePackages = "cn.valranex.otary", annotationClass = MyBatisRepository.class)
@SpringBootApplication(scanBasePackages = "cn.valranex.otary")
public class OtaryUserStarter {

    public static void main(String[] args) {
        SpringApplication.run(OtaryUserStarter.class, args);
    }

    /**
     * Exposes a plain RestTemplate with default settings so other beans can inject one.
     */
    @Bean
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }

}
